/*
 * Turns a count into badge text, e.g. 100 gives "99+" and 7 gives "7".
 */
package com.valvato.library.util;

/**
 * Badge counts: above 99 shows "99+".
 */
public final class NumberFormatter {
    public static String format(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }
}
