/*
 * Hex digests of bytes or of UTF-8 text: MD5 gives 32 lowercase hex characters, SHA-1 gives 40.
 * Null input yields null, and so does a failed digest, which is logged.
 */
package com.miui.zeus.utils;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.io.IoUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class HashUtils {
    private static final String TAG = "HashUtils";

    private HashUtils() {
    }

    public static String getMd5(byte[] bytes) {
        return digest("MD5", bytes);
    }

    public static String hash(String text) {
        // Encoding as UTF-8 makes the same string hash the same whatever the device's default
        // charset.
        return text == null ? null : hash(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String hash(byte[] bytes) {
        return digest("SHA-1", bytes);
    }

    private static String digest(String algorithm, byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return IoUtils.toHex(MessageDigest.getInstance(algorithm).digest(bytes));
        } catch (Exception e) {
            Logger.error(TAG, "digest exception", e);
        }
        return null;
    }
}
