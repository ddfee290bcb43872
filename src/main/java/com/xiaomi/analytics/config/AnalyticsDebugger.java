/*
 * A process-wide singleton that, after register is called, listens for four broadcast actions and
 * sets the static flags DebugSettings.debugOn and stagingOn. The flags are plain static fields set
 * on the receiver's thread. unregister removes the listener but leaves the flags as they are.
 */
package com.xiaomi.analytics.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.xiaomi.analytics.config.util.ContextHelper;
import com.xiaomi.analytics.config.util.DebugSettings;

public class AnalyticsDebugger {
    private Context context;
    private static final String TAG = "Debugger";

    private static volatile AnalyticsDebugger instance;
    private volatile boolean registered = false;

    //analytics debug intent
    private static final String ACTION_DEBUG_ON = "com.xiaomi.analytics.intent.DEBUG_ON";
    private static final String ACTION_DEBUG_OFF = "com.xiaomi.analytics.intent.DEBUG_OFF";
    private static final String ACTION_STAGING_ON = "com.xiaomi.analytics.intent.STAGING_ON";
    private static final String ACTION_STAGING_OFF = "com.xiaomi.analytics.intent.STAGING_OFF";

    /**
     * This is set only by the receiver below and is not volatile.
     */
    public static boolean stagingOn = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                Log.d(DebugSettings.buildTag(TAG), "action = " + action);

                // Other actions change nothing, though the filter lets only these four through.
                if (ACTION_DEBUG_ON.equals(action)) {
                    DebugSettings.debugOn = true;
                } else if (ACTION_DEBUG_OFF.equals(action)) {
                    DebugSettings.debugOn = false;
                } else if (ACTION_STAGING_ON.equals(action)) {
                    stagingOn = true;
                } else if (ACTION_STAGING_OFF.equals(action)) {
                    stagingOn = false;
                }
            }
        }
    };

    private AnalyticsDebugger(Context context) {
        // ContextHelper.resolve is applied to the context before it is stored for registering the
        // receiver.
        this.context = ContextHelper.resolve(context);
    }

    /**
     * Because this is synchronized, only one instance is ever made. The context is used only on
     * the first call, and later arguments are ignored.
     */
    public static synchronized AnalyticsDebugger getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsDebugger(context);
        }
        return instance;
    }


    public void register() {
        // While the flag is set, repeated register calls do nothing until unregister clears it.
        if (!registered) {
            registered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_DEBUG_ON);
            filter.addAction(ACTION_DEBUG_OFF);
            filter.addAction(ACTION_STAGING_ON);
            filter.addAction(ACTION_STAGING_OFF);

            context.registerReceiver(receiver, filter);
        }
    }

    public void unregister() {
        // Android throws IllegalArgumentException for a receiver that is not registered, as on a
        // second unregister call, and in that case the flag below is not reset.
        context.unregisterReceiver(receiver);
        registered = false;
    }
}
