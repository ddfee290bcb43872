/*
 * A singleton ITracker that forwards messages and exceptions to a TrackerImpl class found by
 * reflection. In SDK mode the class comes from the plugin's class loader, and the plugin is loaded
 * with a blocking call on the calling thread; otherwise it comes from the app's own classpath.
 * Each call loads the class again, takes the result of its static getInstance and invokes the
 * matching method. Any Throwable is logged and never thrown.
 */
package com.xiaomi.ad.tracking;

import android.content.Context;
import android.util.Log;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.pm.manager.IPlugin;
import com.miui.zeus.pm.manager.PluginFactory;
import com.xiaomi.ad.common.ITracker;
import com.xiaomi.ad.common.MimoSdkConfig;

public class PluginTracker implements ITracker {
    private static final String tag = "Tracker";

    private static final PluginTracker INSTANCE = new PluginTracker();
    private static final String trackerImplClassName = "com.miui.mimo.plugin.utils.TrackerImpl";

    private PluginTracker() {
    }

    public static PluginTracker getInstance() {
        return INSTANCE;
    }

    // In SDK mode the tracker implementation is loaded from the plugin's class loader
    private Class<?> loadTrackerClass(Context context) throws Exception {
        if (MimoSdkConfig.IS_SDK) {
            // loadPluginBlocked makes the current thread wait, so a call on the main thread stalls
            // it until the plugin is ready.
            IPlugin plugin = PluginFactory.getPluginManager().loadPluginBlocked(MimoSdkConfig.getPlugUpdateInfo());
            if (null != plugin) {
                return plugin.getClassLoader().loadClass(trackerImplClassName);
            }
        } else {
            return Class.forName(trackerImplClassName);
        }
        // This is reached only in SDK mode when the plugin did not load. The caller then gets a
        // NullPointerException at cls.getMethod, which its catch logs.
        return null;
    }


    @Override
    public void trackMessage(Context context, String tag, String message) {
        Class<?> cls;
        try {
            cls = loadTrackerClass(context);
            // The receiver is null because getInstance is static.
            Object tracker = cls.getMethod("getInstance").invoke(null);
            cls.getMethod("trackMessage", Context.class, String.class, String.class).invoke(tracker, context, tag, message);
        } catch (Throwable e) {
            Logger.error(PluginTracker.tag, String.format("trackMessage exception, tag:%s, message:%s", tag, message), e);
        }
    }

    @Override
    public void trackException(Context context, String tag, String message, Throwable tr) {
        Class<?> cls;
        try {
            cls = loadTrackerClass(context);
            Object tracker = cls.getMethod("getInstance").invoke(null);
            cls.getMethod("trackException", Context.class, String.class, String.class, Throwable.class)
                    .invoke(tracker, context, tag, message, tr);
        } catch (Throwable e) {
            // The log text carries the tracked throwable's stack, and e, the failure from
            // forwarding, is passed as the logged cause.
            Logger.error(PluginTracker.tag, String.format("trackException exception, tag: %s, message: %s, exception: %s",
                    tag, message, Log.getStackTraceString(tr)), e);
        }
    }
}
