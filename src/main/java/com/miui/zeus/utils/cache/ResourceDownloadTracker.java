/*
 * Records the outcome of one resource download and reports it once as an analytics event. Callers
 * are expected to call flush when the download starts, optionally add parameters with recordAll,
 * report one outcome, then call endSession. The first of onDownloadSuccess, onDownloadFailed or
 * onCacheHint sets the reason, and later outcome calls are only logged. endSession runs at most
 * once per instance and does nothing when tracking is disabled. It hands a task to the shared
 * thread pool, which builds the event and sends it.
 */
package com.miui.zeus.utils.cache;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.ArrayUtils;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.DeviceUtils;
import com.miui.zeus.utils.ThreadPool;
import com.miui.zeus.utils.android.AndroidUtils;
import com.miui.zeus.utils.task.Task;
import com.miui.zeus.utils.network.NetworkUtils;
import com.miui.zeus.utils.track.TrackKeys;
import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.LogEvent;
import com.xiaomi.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class ResourceDownloadTracker implements Recorder {
    private static final String TAG = "ResourceDownloadTracker";
    private boolean enabled = true;
    /**
     * Becomes true with the first outcome call, so later outcome calls leave the reason and error
     * message unchanged.
     */
    private boolean reported;

    private Context context;
    private String url;
    private String adId;
    /**
     * Set before the background task is queued, so a second endSession call returns early even
     * while the first report is still pending.
     */
    private boolean ended;
    private String reason;
    private long startTime;
    private long durationMs;
    private String errorMessage;
    private Map<String, String> extraParams = new HashMap<>();

    public ResourceDownloadTracker(Context context, String url, String adId, boolean enabled) {
        this.context = context;
        this.url = url;
        this.adId = adId;
        this.enabled = enabled;
    }

    // Marks the start time used to compute the download latency.
    @Override
    public void flush() {
        startTime = System.currentTimeMillis();
    }

    @Override
    public void recordAll(Map<String, String> params) {
        // These entries are appended after the fixed keys when the event is built.
        extraParams.putAll(params);
    }

    @Override
    public void onDownloadSuccess() {
        if (reported) {
            Logger.info(TAG, String.format("skip downloadSuccess url : %s, adId : %s", url, adId));
            return;
        }

        Logger.debug(TAG, String.format("downloadSuccess url : %s, adId : %s", url, adId));
        reason = "download_success";
        reported = true;
    }

    @Override
    public void onDownloadFailed(String msg) {
        if (reported) {
            Logger.info(TAG, String.format("skip downloadFailed url : %s, adId : %s, error : %s", url, adId, msg));
            return;
        }

        Logger.debug(TAG, String.format("downloadFailed url : %s, adId : %s, error : %s", url, adId, msg));
        // The check is case-sensitive: "Read Timeout" gives download_timeout, while "read timeout"
        // gives download_fail.
        if (isTimeout(msg)) {
            reason = "download_timeout";
        } else {
            reason = "download_fail";
        }

        errorMessage = msg;
        reported = true;
    }

    @Override
    public void onCacheHint() {
        if (reported) {
            Logger.info(TAG, String.format("skip cacheHint url : %s, adId : %s", url, adId));
            return;
        }

        Logger.debug(TAG, String.format("cacheHint url : %s, adId : %s", url, adId));
        reason = "download_hit";
        reported = true;
    }


    @Override
    public void endSession() {
        // If no outcome was recorded, reason is still null when the event is built.
        if (!enabled || ended) {
            Logger.info(TAG, String.format("skip endSession, reason is %s, msg is %s", reason, errorMessage));
            return;
        }

        ended = true;

        ThreadPool.EXECUTOR.execute(new Task(TAG, "endSession"){

            @Override
            protected void execute() throws Exception {
                // Measured when the task runs, so the value includes any time the task waited in
                // the pool. If flush was never called, startTime is 0 and the result is the full
                // current epoch time in milliseconds.
                durationMs = getElapsed();
                Action action = buildAction();
                Logger.debug(TAG, String.format("endSession, reason is %s, msg is %s", reason, errorMessage));
                Tracker tracker = Analytics.getInstance(AppContext.getContext()).getTracker(TrackKeys.TrackValues.CONFIG_SDK_DIAGNOSIS_LOG);
                // Outside international regions the event is sent with no ID type. In
                // international regions it is sent with the GUID ID type only when GAID is
                // enabled, and otherwise it is dropped with a warning.
                if(!DeviceUtils.isInternational()){
                    tracker.track(TrackKeys.TrackValues.TRACK_PACKAGE, action);
                }else if(DeviceUtils.isGaidEnabled(AppContext.getContext())){
                    tracker.track(TrackKeys.TrackValues.TRACK_PACKAGE, action, LogEvent.IdType.TYPE_GUID);
                }else {
                    Logger.warn(TAG, "current region is not enable gaid");
                }

            }
        });
    }

    private Action buildAction() {
        Action action = Actions.newCustomAction();
        action.addParam("e", "DOWNLOAD")
                .addParam("r", reason)
                .addParam("n", NetworkUtils.getRawNetworkType(context))
                .addParam("pn", AppContext.getContext().getPackageName())
                .addParam("url", url)
                .addParam("as", AndroidUtils.getDataFreeSpace())
                .addParam("dlat", durationMs)
                .addParam("adId", adId)
                .addParam("traceId", AppContext.getTraceId());

        // The msg key is added only after a failure with a non-empty message.
        if (!TextUtils.isEmpty(errorMessage)) {
            action.addParam("msg", errorMessage);
        }

        if(!ArrayUtils.isEmpty(extraParams)) {
            for (String key : extraParams.keySet()) {
                action.addParam(key, extraParams.get(key));
            }
        }

        return action;
    }

    private long getElapsed() {
        return System.currentTimeMillis() - startTime;
    }

    private boolean isTimeout(String msg) {
        // Null or empty messages are never treated as a timeout.
        return !TextUtils.isEmpty(msg) && msg.contains("Timeout");
    }

}
