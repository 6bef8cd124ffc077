package com.valvato.library.util;

import com.valvato.library.BaseApplication;

/**
 * dp to pixel conversion with the application's display density.
 */
public final class DensityUtils {
    public static int dpToPx(int dp) {
        return Math.round(dpToPixels(dp));
    }

    public static float dpToPixels(int dp) {
        return dp * BaseApplication.getContext().getResources().getDisplayMetrics().density;
    }
}
