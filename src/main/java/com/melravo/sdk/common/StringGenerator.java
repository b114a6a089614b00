/*
 * Builds random strings by drawing each character independently from a fixed alphabet, using one
 * SecureRandom shared by all callers.
 */
package com.melravo.sdk.common;

import java.security.SecureRandom;

/**
 * Random strings, e.g. the request ids of placements.
 */
public class StringGenerator {
    private static final SecureRandom random = new SecureRandom();

    public enum AlphaBet {
        ALPHANUMERIC("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"),
        NUMERIC("0123456789");

        private final String chars;

        AlphaBet(String chars) {
            this.chars = chars;
        }
    }

    public static String generate(AlphaBet alphaBet, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(n) is uniform over 0 to n-1, so each of ALPHANUMERIC's 62 characters is
            // equally likely; length 0 gives an empty string.
            sb.append(alphaBet.chars.charAt(random.nextInt(alphaBet.chars.length())));
        }
        return sb.toString();
    }
}
