/*
 * A shared, unbounded cached thread pool for background work; post does not use it and queues its
 * runnable on the main thread through AppContext's main handler.
 */
package com.miui.zeus.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPool {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ThreadPool() {
    }

    public static void post(Runnable runnable) {
        AppContext.getMainHandler().post(runnable);
    }
}
