/*
 * Gives screen width and height in pixels from display metrics; the no-argument methods use the
 * application Context from BaseApplication.
 */
package com.valvato.library.util;

import android.content.Context;

import com.valvato.library.BaseApplication;

/**
 * Screen size in pixels.
 */
public final class ScreenUtils {
    public static int getScreenWidth(Context context) {
        // widthPixels follows the current orientation, so the value changes when the screen
        // rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth() {
        return getScreenWidth(BaseApplication.getContext());
    }

    public static int getScreenHeight() {
        return BaseApplication.getContext().getResources().getDisplayMetrics().heightPixels;
    }
}
