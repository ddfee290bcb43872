/*
 * Reads analytics track intents from Robolectric's record of broadcasts. It keeps only those
 * addressed to the analytics package and parses each event extra as JSON. await polls that list
 * every 10 ms until it holds a count of events, or fails after five seconds.
 */
package com.miui.zeus.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.xiaomi.analytics.Tracker;
import com.xiaomi.analytics.config.AnalyticsConfig;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Reads the events that the analytics client broadcast to the analytics app. */
public final class Broadcasts {
    private Broadcasts() {
    }

    public static List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<JSONObject>();
        // Iterates a copy of the recorded broadcasts, which hold everything sent so far.
        for (Intent intent : new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            // Both the action and the target package must match; other broadcasts are skipped.
            if (Tracker.ACTION_TRACK.equals(intent.getAction())
                    && AnalyticsConfig.PACKAGE_NAME.equals(intent.getPackage())) {
                events.add(new JSONObject(intent.getStringExtra(Tracker.EXTRA_EVENT)));
            }
        }
        return events;
    }

    /** Waits up to five seconds for at least count events, sent from a background thread. */
    public static List<JSONObject> await(int count) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        // Counts are cumulative within a test, so await(2) after one earlier event waits for just
        // one more.
        List<JSONObject> events = events();
        while (events.size() < count) {
            // The deadline is checked after a read, so the events read last are the ones shown in
            // the failure message.
            if (System.currentTimeMillis() > deadline) {
                fail("expected " + count + " events, got " + events);
            }
            Thread.sleep(10);
            events = events();
        }
        return events;
    }
}
