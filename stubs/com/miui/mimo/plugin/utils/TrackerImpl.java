/*
 * Stand-in for the ad plugin's tracker, which the SDK loads by name from the plugin:
 * it sends each message or exception through the SDK's analytics client to the monitor tag.
 */
package com.miui.mimo.plugin.utils;

import android.content.Context;
import android.util.Log;

import com.xiaomi.ad.tracking.AdConstants;
import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;

public final class TrackerImpl {
    private static final TrackerImpl INSTANCE = new TrackerImpl();

    private TrackerImpl() {
    }

    public static TrackerImpl getInstance() {
        return INSTANCE;
    }

    public void trackMessage(Context context, String tag, String message) {
        track(context, newAction(context, tag, message));
    }

    public void trackException(Context context, String tag, String message, Throwable tr) {
        track(context, newAction(context, tag, message)
                .addParam(AdConstants.exceptionKey, Log.getStackTraceString(tr)));
    }

    private Action newAction(Context context, String tag, String message) {
        return Actions.newCustomAction()
                .addParam(AdConstants.tagKey, tag)
                .addParam(AdConstants.messageKey, message)
                .addParam(AdConstants.packageNameKey, context.getPackageName())
                .addParam(AdConstants.timestampKey, System.currentTimeMillis());
    }

    private void track(Context context, Action action) {
        Analytics.getInstance(context).getTracker(AdConstants.monitorTag).track(AdConstants.sdkPackageName, action);
    }
}
