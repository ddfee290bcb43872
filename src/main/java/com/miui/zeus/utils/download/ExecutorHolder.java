/*
 * Shares one single-thread executor, so tasks submitted to it run one at a time in submission
 * order.
 */
package com.miui.zeus.utils.download;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ExecutorHolder {
    public static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
}
