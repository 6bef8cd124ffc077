/*
 * Reads strings and colours through the application Context from BaseApplication, so callers need
 * no Context of their own.
 */
package com.valvato.library.util;

import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.valvato.library.BaseApplication;

/**
 * Resources read through the application Context.
 */
public final class ResourceUtils {
    public static String getString(@StringRes int resId) {
        return BaseApplication.getContext().getString(resId);
    }

    /**
     * Gives the same result as getString, to which it only delegates.
     */
    public static String getString2(@StringRes int resId) {
        return getString(resId);
    }

    /**
     * ContextCompat picks the colour lookup that suits the running API level.
     */
    public static int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(BaseApplication.getContext(), resId);
    }
}
