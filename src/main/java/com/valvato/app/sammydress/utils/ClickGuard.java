/*
 * Treats a click as rapid when it comes under one second after the last accepted click; rapid
 * clicks don't reset that time.
 */
package com.valvato.app.sammydress.utils;

/**
 * 快速不重复点击控制
 */

public class ClickGuard {
    private static long lastClickTime;

    public static boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 1000L) {
            return true;
        } else {
            lastClickTime = currentTime;
            return false;
        }
    }
}
