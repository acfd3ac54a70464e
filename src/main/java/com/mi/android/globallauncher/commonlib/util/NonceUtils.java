package com.mi.android.globallauncher.commonlib.util;

import java.security.SecureRandom;

/**
 * One-time values for signed requests: each call gives a fresh random string of 32 hex chars, so
 * the server can tell a replayed request from a new one.
 */
public final class NonceUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generate() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder builder = new StringBuilder(32);
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
