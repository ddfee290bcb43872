package com.miui.zeus.logger;

import android.content.Context;
import android.util.Log;

import com.miui.zeus.utils.AppContext;

/**
 * The SDK's logger: writes through android.util.Log under a common tag prefix, drops the
 * messages above the current level (everything passes in a debug build, up to INFO otherwise),
 * and in a debug build also appends each line to a daily file under the app's files dir.
 */
public final class Logger {
    private static final String TAG_PREFIX = "ZEUS-";
    private static final String LOG_SUB_DIR = "zeus/logs/";

    private Logger() {
    }

    public static String getTag(String tag) {
        return TAG_PREFIX + tag;
    }

    public static void debug(String tag, String msg) {
        log(LogLevel.DEBUG, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        log(LogLevel.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        log(LogLevel.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        log(LogLevel.WARN, tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        log(LogLevel.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        log(LogLevel.ERROR, tag, msg, tr);
    }

    private static void log(LogLevel level, String tag, String msg, Throwable tr) {
        boolean debugBuild = AppContext.isDebugEnabled();
        LogLevel current = debugBuild ? LogLevel.ALL : LogLevel.INFO;
        if (level.getLevel() > current.getLevel()) {
            return;
        }
        String fullTag = getTag(tag);
        switch (level) {
            case ERROR:
                Log.e(fullTag, msg, tr);
                break;
            case WARN:
                Log.w(fullTag, msg, tr);
                break;
            case INFO:
                Log.i(fullTag, msg, tr);
                break;
            default:
                Log.d(fullTag, msg, tr);
                break;
        }
        Context context = AppContext.getContext();
        if (debugBuild && context != null) {
            LogToFile.writeLog(context.getFilesDir().getAbsolutePath() + "/", LOG_SUB_DIR, fullTag,
                    tr == null ? msg : msg + "\n" + Log.getStackTraceString(tr));
        }
    }
}
