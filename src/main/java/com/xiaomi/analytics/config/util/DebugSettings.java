/*
 * Shared debug switch and log-tag prefix for analytics; buildTag("Tracker") gives
 * "Analytics-Tracker".
 */
package com.xiaomi.analytics.config.util;

public final class DebugSettings {
    private static final String TAG_PREFIX = "Analytics-";

    /**
     * This flag is volatile, so a change made through setDebugOn is seen by track calls on other
     * threads.
     */
    public static volatile boolean debugOn = false;

    private DebugSettings() {
    }

    public static String buildTag(String tag) {
        return TAG_PREFIX + tag;
    }
}
