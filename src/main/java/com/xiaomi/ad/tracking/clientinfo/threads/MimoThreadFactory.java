/*
 * A ThreadFactory that makes non-daemon, normal-priority threads named "mimo-pool-N-thread-M".
 * Each thread gets a new AdUncaughtExceptionHandler with no previous handler.
 */
package com.xiaomi.ad.tracking.clientinfo.threads;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class MimoThreadFactory implements ThreadFactory {
    /**
     * This counter is static and shared by all factories, so the first factory uses pool 1 and the
     * second uses pool 2.
     */
    private static final AtomicInteger poolNumber = new AtomicInteger(1);
    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;

    public MimoThreadFactory() {
        SecurityManager s = System.getSecurityManager();
        // The group comes from the security manager if one is installed, else from the creating
        // thread.
        group = (s != null) ? s.getThreadGroup() :
                Thread.currentThread().getThreadGroup();
        namePrefix = "mimo-pool-" +
                poolNumber.getAndIncrement() +
                "-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(group, r,
                namePrefix + threadNumber.getAndIncrement(),
                0);
        // New threads take their daemon flag and priority from the creating thread, so both are
        // reset here.
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        if (Thread.NORM_PRIORITY != t.getPriority()) {
            t.setPriority(Thread.NORM_PRIORITY);
        }
        t.setUncaughtExceptionHandler(new AdUncaughtExceptionHandler());
        return t;
    }
}
