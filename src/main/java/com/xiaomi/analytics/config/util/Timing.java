package com.xiaomi.analytics.config.util;

/**
 * Shared constants only; for example, 5 * SECOND is 5000 ms.
 */
public final class Timing {
    /** One second, in ms. */
    public static final int SECOND = 1000;
    /** The most events kept before they are sent. */
    public static final int MAX_EVENTS = 100;

    private Timing() {
    }
}
