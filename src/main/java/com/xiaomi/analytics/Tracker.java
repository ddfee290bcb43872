/*
 * Builds the final event from an Action's JSON plus the config key, app id and id type, and sends
 * it to a single package. Instances are made only inside this package, and Analytics.getTracker
 * supplies the context. DebugSettings.debugOn decides whether each event is also printed to logcat
 * before it is sent.
 */
package com.xiaomi.analytics;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.analytics.config.AnalyticsConfig;
import com.xiaomi.analytics.config.util.DebugSettings;

import org.json.JSONObject;

/**
 * Hands each event to the analytics app as a broadcast whose extra carries the event as JSON.
 */
public class Tracker {
    private static final String TAG = "Tracker";
    public static final String ACTION_TRACK = "com.xiaomi.analytics.intent.TRACK";
    public static final String EXTRA_EVENT = "event";

    static final String KEY_CONFIG_KEY = "configKey";
    static final String KEY_APP_ID = "appId";
    static final String KEY_ID_TYPE = "idType";

    private final Context context;
    private final String configKey;

    Tracker(Context context, String configKey) {
        this.context = context;
        this.configKey = configKey;
    }

    public void track(String appId, Action action) {
        // Without an id type, the event is tagged TYPE_DEFAULT.
        track(appId, action, LogEvent.IdType.TYPE_DEFAULT);
    }

    public void track(String appId, Action action, LogEvent.IdType idType) {
        try {
            // toJson returns a new object each time, so the keys added below never reach the
            // Action, and the same Action can be tracked again.
            JSONObject event = action.toJson();
            // These keys share the top level with "params" (and, for an AdAction, with "event" and
            // "adMonitor"); a null configKey or appId leaves its key out.
            event.put(KEY_CONFIG_KEY, configKey);
            event.put(KEY_APP_ID, appId);
            // A null idType throws here and lands in the catch, so nothing is sent.
            event.put(KEY_ID_TYPE, idType.name());
            if (DebugSettings.debugOn) {
                Log.d(DebugSettings.buildTag(TAG), event.toString());
            }
            Intent intent = new Intent(ACTION_TRACK);
            // Setting the package limits delivery to that one app's receivers.
            intent.setPackage(AnalyticsConfig.PACKAGE_NAME);
            intent.putExtra(EXTRA_EVENT, event.toString());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            // Any failure, from building the JSON or from sending, is logged and swallowed, so
            // track never throws to its caller.
            Log.e(DebugSettings.buildTag(TAG), "track exception", e);
        }
    }
}
