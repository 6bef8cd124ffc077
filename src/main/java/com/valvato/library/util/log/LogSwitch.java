/*
 * Logs a fixed top or bottom border line at debug level, so printers can frame a block of lines
 * under one tag.
 */
package com.valvato.library.util.log;

import android.util.Log;

/**
 * Border lines around multi-line log blocks.
 */
public final class LogSwitch {
    public static void printBorder(String tag, boolean isTop) {
        Log.d(tag, isTop ? "╔═══════════════════════════════════════════════════════════════════════════════════════"
                : "╚═══════════════════════════════════════════════════════════════════════════════════════");
    }
}
