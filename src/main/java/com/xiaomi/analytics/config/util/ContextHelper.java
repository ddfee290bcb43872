package com.xiaomi.analytics.config.util;

import android.content.Context;

public final class ContextHelper {
    private ContextHelper() {
    }

    public static Context resolve(Context context) {
        return context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
