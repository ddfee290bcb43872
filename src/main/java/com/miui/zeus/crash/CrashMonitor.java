/*
 * Installs itself as the process-wide default uncaught-exception handler and decides, for each
 * crash, whether to record it and whether to kill the process. init saves the handler that was
 * installed before, and uncaughtException builds a header and turns the throwable into a stack
 * trace. A matching crash is recorded by bumping a persisted counter and starting
 * CrashMonitorService with the trace. Keywords, the debug flag and killSelf are set through the
 * chained setters. Any crash that is not both handled and covered by killSelf goes on to the saved
 * handler.
 */
package com.miui.zeus.crash;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.ArrayUtils;
import com.miui.zeus.utils.PrefStore;
import com.miui.zeus.utils.android.AndroidUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SingleTon
 */
public class CrashMonitor implements CrashMonitorApi, Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashMonitor";
    private static final String PROCESS_SUFFIX = ":crash";

    private static final String PREFS_NAME = "zeus_crash_info";
    private static final String KEY_CRASH_NUM = "key_crash_num";

    /**
     * Created eagerly, so getInstance never returns null, and every caller shares the same
     * keywords, flags and prefs.
     */
    private static CrashMonitor INSTANCE = new CrashMonitor();

    private String moduleName;
    private Context context;
    /**
     * The handler installed before init; every crash this monitor does not end itself is forwarded
     * here.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Set once by init and never cleared, so later init calls are ignored even when they pass
     * different arguments.
     */
    private boolean started;
    private boolean killSelf;
    private boolean debug;
    private Set<String> keywords = Collections.synchronizedSet(new HashSet<String>());

    private PrefStore prefs;

    private CrashMonitor() {
    }

    public static CrashMonitor getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Context context, String moduleName) {
        if (started) {
            return;
        }

        // Checked before the validation because isSelfProcess needs a non-null context; in the
        // process named package plus ":crash", init returns without installing anything.
        if (context != null && isSelfProcess(context)) {
            Logger.debug(TAG, "Skip monitor itself process");
            return;
        }

        if (context == null) {
            throw new IllegalArgumentException("context can not null");
        }
        if (TextUtils.isEmpty(moduleName)) {
            throw new IllegalArgumentException("moduleName can not null");
        }

        this.context = context;
        started = true;
        this.moduleName = moduleName;

        // prefs is created only here, and getCrashCount, resetCrashCount and incrementCrashCount
        // synchronize on it, so they must not run before init.
        prefs = new PrefStore(PREFS_NAME);

        // The old handler is read before this monitor replaces it; in the other order, this
        // monitor would save itself as its own fallback.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public boolean isSelfProcess(Context context) {
        String currentProcessName = AndroidUtils.getCurrentProcessName(context);
        // For package "com.example.app", this is true only when the current process is named
        // "com.example.app:crash".
        return TextUtils.equals(context.getPackageName() + PROCESS_SUFFIX, currentProcessName);
    }

    @Override
    public CrashMonitorApi setKillSelf(boolean killSelf) {
        // When true, a crash that handleException reports as handled kills the process instead of
        // reaching defaultHandler.
        this.killSelf = killSelf;
        return this;
    }

    @Override
    public CrashMonitorApi setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    @Override
    public CrashMonitorApi addKeyword(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            keywords.add(keyword);
        }
        return this;
    }

    @Override
    public CrashMonitorApi addFilter(String filterString) {
        // Filters go into the same set as keywords, so a filter string also counts as a match that
        // lets a crash be recorded.
        if (!TextUtils.isEmpty(filterString)) {
            keywords.add(filterString);
        }
        return this;
    }

    @Override
    public CrashMonitorApi addKeywords(List<String> keywords) {
        // A null or empty list leaves the set unchanged.
        if (!ArrayUtils.isEmpty(keywords)) {
            this.keywords.addAll(keywords);
        }
        return this;
    }

    @Override
    public int getCrashCount() {
        int crashNum = 0;
        // Read under the prefs lock so it cannot interleave with the read-modify-write in
        // incrementCrashCount.
        synchronized (prefs) {
            crashNum = prefs.getInt(KEY_CRASH_NUM, 0);
        }
        return crashNum;
    }

    @Override
    public void resetCrashCount() {
        synchronized (prefs) {
            prefs.remove(KEY_CRASH_NUM);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The header is used only in log lines; the recorded report carries the stack trace alone.
        String info = buildCrashHeader(thread);
        Logger.error(TAG, info, ex);
        int pid = Process.myPid();
        // The process ends here only when killSelf is on and handleException returns true, meaning
        // the crash was recorded outside debug mode and matched a keyword if any are set;
        // otherwise the previous handler gets the crash.
        if (handleException(info, ex) && killSelf) {
            Logger.error(TAG, info + ", KILL SELF!!!");
            // killProcess ends the process by pid, and System.exit follows as a second way to end
            // it.
            Process.killProcess(pid);
            System.exit(0);
            return;
        }
        if (defaultHandler != null) {
            Logger.error(TAG, info + ", HANDLE WITH DEFAULT HANDLER: " + defaultHandler + "!!!");
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler, the process is ended here as well.
            Logger.error(TAG, info + ", ERROR STATE: NO DEFAULT HANDLER, KILL SELF!!!");
            Process.killProcess(pid);
            System.exit(0);
        }
    }

    private String buildCrashHeader(Thread thread) {
        String threadName = thread.getName();
        if (!TextUtils.isEmpty(threadName)) {
            // Every run of digits becomes one X, so "pool-3-thread-12" becomes "pool-X-thread-X"
            // and numbered threads share one header.
            threadName = thread.getName().replaceAll("[0-9]+", "X");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Module[");
        sb.append(moduleName);
        sb.append("]");
        sb.append(" Process[");
        sb.append(AndroidUtils.getCurrentProcessName(context));
        sb.append("]");
        sb.append(" Thread[");
        sb.append(threadName);
        sb.append("]");
        sb.append(" Debug[");
        sb.append(AndroidUtils.isDebugBuild());
        sb.append("]");

        StringBuilder headerBuilder = new StringBuilder();
        // The result looks like "ZEUS-FATAL-EXCEPTION: Module[ads] Process[com.example.app]
        // Thread[main] Debug[false]".
        headerBuilder.append("ZEUS-FATAL-EXCEPTION: ").append(sb.toString());
        return headerBuilder.toString();
    }

    private boolean handleException(String crashHeader, Throwable tr) {
        if (tr == null || context == null) {
            Logger.error(TAG, "tr or context is null");
            return false;
        }

        String stackTrace = stackTraceOf(tr);
        if (TextUtils.isEmpty(stackTrace)) {
            return false;
        }

        // The OR-assignment makes debug sticky: in a debug build, setDebug(false) is overridden
        // again at every crash.
        debug |= AndroidUtils.isDebugBuild();
        if (debug) {
            // always handler
            recordCrash(stackTrace);
            // Debug crashes are recorded whatever the keywords are, but they are reported as
            // unhandled, so killSelf does not apply and the previous handler still runs.
            return false;
        }

        // With no keywords, every crash matches. Otherwise one keyword must appear as a plain
        // substring of the trace; for example, keyword "com.example.sdk" matches the frame "at
        // com.example.sdk.Foo.bar".
        if (!ArrayUtils.isEmpty(keywords)) {
            boolean found = false;
            for (String keyword : keywords) {
                if (stackTrace.contains(keyword)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }

        recordCrash(stackTrace);
        return true;
    }

    private void recordCrash(String stackTrace) {
        // The count is bumped before the service starts, so it grows even when startCrashReport
        // rejects its arguments.
        incrementCrashCount();
        CrashMonitorService.startCrashReport(context, debug, stackTrace, moduleName);
    }

    private void incrementCrashCount() {
        synchronized (prefs) {
            // A missing key reads as 0, so the first crash after resetCrashCount stores 1.
            int crashCount = prefs.getInt(KEY_CRASH_NUM, 0);
            crashCount++;
            prefs.putInt(KEY_CRASH_NUM, crashCount);
        }
    }

    private String stackTraceOf(Throwable ex) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // printStackTrace also writes the cause chain and suppressed exceptions, so keywords can
        // match frames of a wrapped cause.
        ex.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }

}
