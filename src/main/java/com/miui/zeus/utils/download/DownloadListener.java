/*
 * Callbacks for downloads, each given the url so one listener can tell several downloads apart.
 */
package com.miui.zeus.utils.download;

public interface DownloadListener {
    void onDownloadStart(String url);

    void onDownloadingProgress(String url, int progress);

    void onDownloadSuccess(String url);

    void onDownloadFail(String url, String reason);
}
