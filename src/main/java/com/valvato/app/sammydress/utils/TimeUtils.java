package com.valvato.app.sammydress.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Current time and the formatting of server times (unix seconds).
 */
public final class TimeUtils {

    /** now, in milliseconds */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** now as yyyy-MM-dd HH:mm:ss */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** a time in unix seconds, formatted with the given pattern */
    public static String formatTime(String unixSeconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(Long.parseLong(unixSeconds) * 1000L));
    }
}
