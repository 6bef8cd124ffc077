/*
 * Builds random strings from 62 letters and digits using one shared SecureRandom.
 */
package com.valvato.library.util;

import java.security.SecureRandom;

/**
 * Random text, e.g. a generated password.
 */
public final class RandomUtil {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** 12 random letters and digits */
    public static String randomString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            // nextInt(62) picks each index uniformly from 0 to 61, so each of the 12 characters is
            // drawn independently of the others.
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
