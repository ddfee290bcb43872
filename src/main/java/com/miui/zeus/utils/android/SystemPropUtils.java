/*
 * Reads system properties: the one-argument get maps an unset or empty property to null, while the
 * two-argument get returns the given default.
 */
package com.miui.zeus.utils.android;

import android.os.SystemProperties;
import android.text.TextUtils;

public final class SystemPropUtils {
    private SystemPropUtils() {
    }

    public static String get(String key) {
        String value = SystemProperties.get(key);
        return TextUtils.isEmpty(value) ? null : value;
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
