/*
 * Receives cache callbacks: recordAll for a map of entries, download success or failure,
 * onCacheHint, flush and endSession.
 */
package com.miui.zeus.utils.cache;

import java.util.Map;

public interface Recorder {
    public void flush();
    public void recordAll(Map<String, String> map);
    public void onDownloadSuccess();
    public void onDownloadFailed(String error);
    public void onCacheHint();
    public void endSession();
}
