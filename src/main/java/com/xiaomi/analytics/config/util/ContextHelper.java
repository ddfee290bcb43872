/*
 * Turns any context into the application context through AndroidUtils; the private constructor
 * stops instances.
 */
package com.xiaomi.analytics.config.util;

import android.content.Context;

import com.miui.zeus.utils.android.AndroidUtils;

public final class ContextHelper {
    private ContextHelper() {
    }

    /**
     * The application context.
     */
    public static Context resolve(Context context) {
        return AndroidUtils.getAppContext(context);
    }
}
