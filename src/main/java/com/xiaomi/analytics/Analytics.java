/*
 * Process-wide singleton holding the resolved context; each getTracker call builds a new Tracker
 * from that context and a config key, and setDebugOn sets the static flag that Tracker reads.
 */
package com.xiaomi.analytics;

import android.content.Context;

import com.xiaomi.analytics.config.util.ContextHelper;
import com.xiaomi.analytics.config.util.DebugSettings;

/**
 * The analytics client: its trackers hand events to the analytics app.
 */
public final class Analytics {
    private static volatile Analytics instance;

    private final Context context;

    private Analytics(Context context) {
        this.context = ContextHelper.resolve(context);
    }

    /**
     * Only the first call's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics(context);
        }
        return instance;
    }

    public void setDebugOn(boolean debugOn) {
        // The flag is global, so it affects every Tracker at once, including ones already created.
        DebugSettings.debugOn = debugOn;
    }

    public Tracker getTracker(String configKey) {
        return new Tracker(context, configKey);
    }
}
