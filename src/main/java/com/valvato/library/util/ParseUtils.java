package com.valvato.library.util;

/**
 * Integer parsing that gives 0 instead of throwing.
 */
public final class ParseUtils {
    public static int toInt(String value) {
        return parseInteger(value).intValue();
    }

    public static Integer parseInteger(String value) {
        return NumberUtils.parseInteger(value);
    }
}
