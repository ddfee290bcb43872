/*
 * A random 32-character lowercase hex nonce: a UUID's 36 characters without its four dashes.
 */
package com.miui.zeus.utils;

import java.util.UUID;

public final class NonceUtils {
    private NonceUtils() {
    }

    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
