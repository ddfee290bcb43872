/*
 * Reports uncaught throwables to PluginTracker. On the main thread it reports only throwables
 * whose stack trace text contains the com.xiaomi.ad prefix, then passes each one to the previous
 * handler or, if there is none, to the process default. On other threads it reports every
 * throwable and passes it to no other handler.
 */
package com.xiaomi.ad.tracking.clientinfo.threads;

import android.text.TextUtils;
import android.util.Log;

import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.android.AndroidUtils;
import com.xiaomi.ad.tracking.PluginTracker;

public class AdUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler previousHandler;
    private static final String TAG = "AdUncaughtExceptionHandler";

    private static final String uncaughtTag = "UncatchException";
    private static final String adPackagePrefix = "com.xiaomi.ad";

    /**
     * With no previous handler, main-thread crashes go to the default handler.
     */
    public AdUncaughtExceptionHandler() {
    }

    public AdUncaughtExceptionHandler(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (AndroidUtils.isMainThread()) {
            String stackTrace = Log.getStackTraceString(e);
            // This is a substring check on the whole trace text, so a cause or a frame anywhere in
            // the chain that mentions the prefix is enough.
            if (!TextUtils.isEmpty(stackTrace) && stackTrace.contains(adPackagePrefix)) {
                PluginTracker.getInstance().trackException(AppContext.getContext(), TAG, uncaughtTag, e);
            }
            // Passing the throwable on keeps the usual crash handling for the main thread after
            // reporting.
            if (previousHandler != null) {
                previousHandler.uncaughtException(t, e);
            } else {
                Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                if (handler != null) {
                    handler.uncaughtException(t, e);
                }
            }
        } else {
            // Off the main thread, nothing is passed on after reporting.
            PluginTracker.getInstance().trackException(AppContext.getContext(), TAG, uncaughtTag, e);
        }
    }
}
