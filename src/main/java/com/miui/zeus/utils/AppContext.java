/*
 * Static holder of the process-wide context, a main-thread handler, a lazily started background
 * handler and a random trace id. getContext returns null until init is called.
 */
package com.miui.zeus.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.miui.zeus.utils.android.AndroidUtils;

import java.util.UUID;

/**
 * Holds the application context and the SDK's shared handlers. An app calls {@link #init(Context)} first.
 */
public final class AppContext {
    private static final String TAG = "AppContext";
    /**
     * Generated once per class load, so it stays fixed for the process's life and changes on
     * restart.
     */
    private static final String TRACE_ID = UUID.randomUUID().toString();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * volatile so a context set by init on one thread is seen by readers on other threads.
     */
    private static volatile Context context;
    private static Handler backgroundHandler;

    private AppContext() {
    }

    public static void init(Context ctx) {
        context = AndroidUtils.getAppContext(ctx);
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }

    /**
     * synchronized so concurrent first calls start only one HandlerThread; that thread is never
     * quit and serves all later callers.
     */
    public static synchronized Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
        return backgroundHandler;
    }

    public static String getTraceId() {
        return TRACE_ID;
    }

    public static boolean isDebugEnabled() {
        return AndroidUtils.isDebugBuild();
    }
}
