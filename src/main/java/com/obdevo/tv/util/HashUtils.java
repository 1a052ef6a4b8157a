package com.obdevo.tv.util;

import java.security.MessageDigest;

public final class HashUtils {
    private HashUtils() {
    }

    /** The MD5 of the text as 32 hex digits: a stable file name for it. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
