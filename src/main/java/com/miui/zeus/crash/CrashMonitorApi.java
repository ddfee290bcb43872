/*
 * Contract for a crash monitor set up per module; the configuration methods return CrashMonitorApi
 * so calls can be chained, and a crash count can be read and reset.
 */
package com.miui.zeus.crash;

import android.content.Context;

import java.util.List;

public interface CrashMonitorApi {
    void init(Context context, String moduleName);

    boolean isSelfProcess(Context context);

    CrashMonitorApi setKillSelf(boolean killSelf);

    CrashMonitorApi setDebug(boolean debug);

    CrashMonitorApi addKeyword(String keyword);

    CrashMonitorApi addFilter(String filterString);

    CrashMonitorApi addKeywords(List<String> keywords);

    int getCrashCount();

    void resetCrashCount();
}
