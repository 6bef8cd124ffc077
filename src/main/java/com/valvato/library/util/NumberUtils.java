package com.valvato.library.util;

/**
 * Number parsing that gives a default instead of throwing.
 */
public final class NumberUtils {
    /** 0 when the text is not a number */
    public static double toDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static Integer toInteger(String value, int defaultValue) {
        return parseIntegerOrDefault(value, defaultValue);
    }

    /** 0 when the text is not an integer */
    public static int parseInteger(String value) {
        return parseIntegerOrDefault(value, 0);
    }

    public static int parseIntegerOrDefault(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
