/*
 * Static helpers for the logger that pick the application context, delete a file tree, and sum the
 * app's network traffic in bytes.
 */
package com.miui.zeus.logger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.util.Log;

import java.io.File;

public final class LoggerUtils {

    private static final String TAG = "LoggerUtils";

    private LoggerUtils() {
    }

    public static Context getAppContext(Context context) {
        // Falls back to the given context, which may itself be null, when no application context
        // is available.
        return context != null && context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public static void deleteRecursively(File f) {
        if (f != null) {
            // Children are deleted first, because File.delete fails on a non-empty directory.
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null) {
                    for (File child : files) {
                        deleteRecursively(child);
                    }
                }
            }
            f.delete();
        }
    }

    private static int getUid(Context context){
        // Stays -1 when the package lookup throws.
        int uid = -1;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            uid = ai.uid;
        } catch (Exception ex){
            Log.e(TAG, "getUid : ", ex);
        }

        return uid;
    }

    public static long getTrafficBytes(Context context){
        // Adds received and transmitted bytes for this app's uid, looking the uid up once for each
        // counter.
        return TrafficStats.getUidRxBytes(getUid(context)) + TrafficStats.getUidTxBytes(getUid(context));
    }

}
