/*
 * Sends ad tracking actions to the analytics tracker, building them from an event type and url or
 * from a raw parameter map. Each public entry point other than trackAction passes on to sendAction
 * unless it returns early on empty input. sendAction swaps the app id for PACKAGE_MIMO_SDK when
 * the config key starts with "mimosdk_" and tracks synchronously on the caller's thread.
 * trackAction instead checks isTrackAllowed, skips the swap, and tracks under PACKAGE_SYSTEM_AD on
 * ThreadPool.EXECUTOR with a GUID or default id type. All paths share one static Analytics
 * instance created when the class loads.
 */
package com.miui.zeus.utils.track;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.ArrayUtils;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.DeviceUtils;
import com.miui.zeus.utils.ThreadPool;
import com.miui.zeus.utils.task.Task;
import com.miui.zeus.utils.network.NetworkUtils;
import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.LogEvent;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public final class TrackUtils {
    private static final String TAG = "TrackUtils";
    /**
     * This initializer runs before the static block below, so analytics already exists when
     * setDebugOn is called.
     */
    private static Analytics analytics = Analytics.getInstance(AppContext.getContext());

    private TrackUtils() {
    }

    static {
        analytics.setDebugOn(AppContext.isDebugEnabled());
    }

    /**
     * Bad input is only logged, never thrown; getIdType is evaluated when the task runs, so it
     * reflects GUID mode at execution time rather than at scheduling time.
     */
    public static void trackAction(final String configKey, final Action action) {
        if (!isTrackAllowed()) {
            Logger.error(TAG, "Track is not allowed.");
        } else if (action == null || TextUtils.isEmpty(configKey)) {
            Logger.error(TAG, "Empty config key or null action");
        } else {
            ThreadPool.EXECUTOR.execute(new Task(TAG, "doTrack") {
                @Override
                protected void execute() throws Exception {
                    analytics.getTracker(configKey).track(TrackKeys.PACKAGE_SYSTEM_AD,
                            action,
                            getIdType());
                }
            });
        }
    }

    public static void trackWithPackage(Action action, String configKey) {
        sendAction(action, configKey, AppContext.getContext().getPackageName());
    }

    public static void trackAllEvents(AdEventType event, String[] trackUrls, String configKey, Set<String> thirdMonitor) {
        trackAllEventsInPackage(event, trackUrls, configKey, AppContext.getContext().getPackageName(), thirdMonitor);
    }

    /**
     * Returns silently on an empty array or config key; each url becomes its own action, and null
     * or empty entries are dropped by trackEventInPackage's own check.
     */
    public static void trackAllEventsInPackage(AdEventType event, String[] trackUrls, String configKey, String packageName, Set<String> thirdMonitor) {
        if (ArrayUtils.isEmpty(trackUrls) || TextUtils.isEmpty(configKey)) {
            return;
        }
        for (String url : trackUrls) {
            trackEventInPackage(event, url, configKey, packageName, thirdMonitor);
        }
    }

    public static void trackEvent(AdEventType event, String url, String configKey, Set<String> thirdMonitor) {
        trackEventInPackage(event, url, configKey, AppContext.getContext().getPackageName(), thirdMonitor);
    }

    public static void trackEventInPackage(AdEventType event, String url, String configKey, String packageName, Set<String> thirdMonitor) {
        if (event == null || TextUtils.isEmpty(url) || analytics == null || TextUtils.isEmpty(configKey)) {
            return;
        }

        String eventValue = event.name();
        Context context = AppContext.getContext();
        // Both the action name and the KEY_E param are event.name(): VIDEO_START sends
        // "VIDEO_START", not its getValue() of 101.
        Action action = Actions.newAdAction(eventValue)
                .addParam(TrackKeys.KEY_EX, url)
                .addParam(TrackKeys.KEY_N, NetworkUtils.getNetworkTypeName(context))
                .addParam(TrackKeys.KEY_E, eventValue);

        // The instanceof check guards the cast, and the set is copied into a new list before being
        // attached.
        if (ArrayUtils.isNotEmpty(thirdMonitor) && action instanceof AdAction) {
            ((AdAction) action).addAdMonitor(new ArrayList<>(thirdMonitor));
            StringBuffer sb = new StringBuffer();
            for (String s : thirdMonitor) {
                sb.append(s).append(",");
            }
            Logger.debug(TAG, "The third monitor urls is " + sb);
        }

        Logger.info(TAG, "Track " + eventValue + " " + url);
        sendAction(action, configKey, packageName);
    }

    public static void trackParams(String configKey, String appId, Map<String, String> params) throws Exception {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(configKey) || ArrayUtils.isEmpty(params)) {
            return;
        }

        // The action name is the "e" entry and is null if that entry is absent; the loop also adds
        // "e" again as an ordinary param.
        Action action = Actions.newAdAction(params.get(TrackKeys.KEY_E));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            action.addParam(entry.getKey(), entry.getValue());
            Log.i(Logger.getTag(TAG), String.format("%s:%s", entry.getKey(), entry.getValue()));
        }
        Log.i(Logger.getTag(TAG), "appId:" + appId);
        sendAction(action, configKey, appId);
    }

    private static String resolveAppId(String configKey, String appId) {
        // "mimosdk_monitor" yields "sdk.union.mimo", while "chameleon_sdkmonitor" or an empty key
        // returns appId unchanged.
        return !TextUtils.isEmpty(configKey) && configKey.startsWith("mimosdk_") ?
                TrackKeys.PACKAGE_MIMO_SDK : appId;
    }

    private static void sendAction(Action action, String configKey, String appId) {
        // Repeats the null and empty check because trackWithPackage passes its arguments through
        // without checking them.
        if (action == null || TextUtils.isEmpty(configKey)) {
            return;
        }

        appId = resolveAppId(configKey, appId);
        Logger.debug(TAG, "Track, AppId: " + appId + ", ConfigKey: " + configKey + ", Action: " + action);
        analytics.getTracker(configKey).track(appId, action);
    }

    private static LogEvent.IdType getIdType() {
        return !DeviceUtils.isGuidMode() ?
                LogEvent.IdType.TYPE_DEFAULT : LogEvent.IdType.TYPE_GUID;
    }

    /**
     * Tracking is blocked only in GUID mode when isTrackEnabled returns false; outside GUID mode
     * it is always allowed.
     */
    private static boolean isTrackAllowed() {
        return !DeviceUtils.isGuidMode() ||
                DeviceUtils.isTrackEnabled(AppContext.getContext());
    }
}
