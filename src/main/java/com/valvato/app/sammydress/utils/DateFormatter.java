package com.valvato.app.sammydress.utils;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Shows a time as the user reads it: relative when recent, else the date.
 */
public final class DateFormatter {

    public static String format(Context context, long timeMillis) {
        return DateUtils.getRelativeTimeSpanString(context, timeMillis).toString();
    }
}
