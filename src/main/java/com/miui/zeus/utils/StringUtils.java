package com.miui.zeus.utils;

import java.util.Locale;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * A key-safe prefix: lower case, other characters as '_', ending in '_'.
     */
    public static String toKey(String name) {
        String key = name == null ? "" : name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "_");
        return key.endsWith("_") ? key : key + "_";
    }
}
