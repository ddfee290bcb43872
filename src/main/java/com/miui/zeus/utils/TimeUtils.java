/*
 * Millisecond constants, with DAY at 86,400,000, and an expiry test against the wall clock.
 */
package com.miui.zeus.utils;

public final class TimeUtils {
    public static final long SECOND = 1000L;
    public static final long DAY = 24 * 60 * 60 * SECOND;

    private TimeUtils() {
    }

    public static boolean isExpired(long time, long duration) {
        // Strictly greater: a time 2000 ms ago with duration 1000 is expired, but at exactly 1000
        // ms it is not.
        return System.currentTimeMillis() - time > duration;
    }
}
