/*
 * Builds an eight-character random password from a shared SecureRandom, taking a digit at every
 * fourth position and a lowercase letter everywhere else; the context parameter is never read.
 */
package com.dalterio.framework.utils;

import android.content.Context;

import java.security.SecureRandom;

public class PasswordUtils {

    private static final String LETTERS = "abcdefghijkmnpqrstuvwxyz";
    private static final String DIGITS = "23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Eight characters: letters with at least two digits. */
    public static String generatePassword(Context context) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            // i % 4 == 3 holds only for i = 3 and i = 7, so the result always has exactly two
            // digits, in the shape letter-letter-letter-digit twice.
            String pool = i % 4 == 3 ? DIGITS : LETTERS;
            sb.append(pool.charAt(RANDOM.nextInt(pool.length())));
        }
        return sb.toString();
    }
}
