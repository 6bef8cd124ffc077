package com.valvato.library.util;

/**
 * String checks.
 */
public final class StringUtils {
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** null, empty or only whitespace */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** null, empty or the text "null" */
    public static boolean isEmptyOrNullString(String str) {
        return isEmpty(str) || "null".equalsIgnoreCase(str.trim());
    }
}
