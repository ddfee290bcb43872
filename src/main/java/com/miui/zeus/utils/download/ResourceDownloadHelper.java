/*
 * Downloads files through the system DownloadManager and reports their progress. tryDownload
 * enqueues one request per URL, stores its id and registers a DownloadObserver. Each change
 * notification queues a status query on the shared single-thread executor. The query turns the
 * row's status into listener events (start, progress, success, fail) and Recorder events. On
 * success or failure the URL entry is removed and the observer unregistered, so the same URL can
 * be downloaded again. The instance is a singleton; listeners, download ids and error texts are
 * static and shared.
 */
package com.miui.zeus.utils.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.cache.ForwardingCallback;
import com.miui.zeus.utils.cache.Recorder;
import com.miui.zeus.utils.task.Task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ResourceDownloadHelper {

    /**
     * The context from the first getInstance call; it is used for every observer registration
     * afterwards.
     */
    private Context context;
    private DownloadManager downloadManager;

    private static final String TAG = "ResourceDownloadHelper";

    private volatile static ResourceDownloadHelper instance = null;

    /**
     * URL to DownloadManager id. An entry exists from enqueue until success or failure is
     * reported, and while it exists tryDownload returns true without enqueueing again.
     */
    private static Map<String, Long> downloadIds = new ConcurrentHashMap<>();
    /**
     * Copy-on-write so the dispatch loops can iterate while listeners are added or removed on
     * other threads.
     */
    private static List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Maps a reason code, as a decimal string, to readable text; it is filled by the constructor.
     */
    private static Map<String, String> errorMessages = new HashMap<>();

    private ResourceDownloadHelper(Context context) {
        this.context = context;
        initErrorMessages();
        this.downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Synchronized, so only one instance is built; the context passed on later calls is ignored.
     */
    public static synchronized ResourceDownloadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceDownloadHelper(context);
        }
        return instance;
    }

    /**
     * 增加一个监听器
     *
     * @param listener
     */
    public static void addListener(DownloadListener listener) {
        // Holding the lock makes the contains check and the add atomic, so concurrent adds of one
        // listener store it once.
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * 删除一个监听器
     *
     * @param listener
     */
    public static void removeListener(DownloadListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * With no recorder, failures go to a wrapper around null that drops them.
     */
    public boolean tryDownload(String appDownloadUrl, int allowedNetworkTypes, Uri destinationUri) {
        return tryDownload(appDownloadUrl, allowedNetworkTypes, destinationUri, null);
    }

    /**
     * 通过系统下载管理器进行下载
     *
     * @param appDownloadUrl
     * @param allowedNetworkTypes 下载允许的网络类型
     * @param destinationUri 文件保存路径
     * @param recorder     上报日志
     */
    public boolean tryDownload(String appDownloadUrl, int allowedNetworkTypes, Uri destinationUri, Recorder recorder) {
        // Returns true when the URL was enqueued now or is already being tracked. Returns false
        // for an empty URL or when enqueueing throws; the recorder then gets onDownloadFailed with
        // "url_empty" or the exception's simple class name, followed by endSession.
        boolean result = false;
        // Wrapping lets every later callback be called without checking the recorder for null.
        Recorder callback = ForwardingCallback.wrap(recorder);

        if (TextUtils.isEmpty(appDownloadUrl)) {
            Logger.warn(TAG, "tryDownloadBySystemDownloadManager appDownloadUrl is empty, skip");
            callback.onDownloadFailed("url_empty");
            callback.endSession();
        } else {
            Logger.debug(TAG, "tryDownloadBySystemDownloadManager,appDownloadUrl:" + appDownloadUrl);
            // A repeated URL does not attach the new recorder; events keep going to the recorder
            // given with the first request.
            if (!downloadIds.containsKey(appDownloadUrl)) {
                try {
                    Uri downloadUri = Uri.parse(appDownloadUrl);
                    DownloadManager.Request req = new DownloadManager.Request(downloadUri);
                    req.setTitle(appDownloadUrl);
                    req.setAllowedNetworkTypes(allowedNetworkTypes); // 设置允许使用的网络类型
                    // The notification is hidden, so progress reaches the app only through this
                    // class's listeners.
                    req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);    //	隐藏下载通知栏
                    req.setDestinationUri(destinationUri);
                    long downloadId = downloadManager.enqueue(req);
                    downloadIds.put(appDownloadUrl, downloadId);
                    // Every observer is registered on the same downloads URI with descendants
                    // included, so each one hears changes to any of the app's downloads and
                    // narrows them by its own id in queryDownloadStatus.
                    Uri uri = Uri.parse("content://downloads/my_downloads");
                    // DownloadObserver代表着不同downloadId
                    DownloadObserver downloadObserver = new DownloadObserver(appDownloadUrl, downloadId, callback);
                    context.getContentResolver().registerContentObserver(uri, true, downloadObserver);

                    result = true;
                } catch (Exception e) {
                    Log.e(Logger.getTag(TAG), "tryDownloadBySystemDownloadManager exception");
                    e.printStackTrace();
                    callback.onDownloadFailed(e.getClass().getSimpleName());
                    callback.endSession();
                }
            } else {
                // Already enqueued and not finished, so nothing new is started.
                result = true;
            }
        }
        return result;
    }

    /**
     * 清除下载记录
     * @param appDownloadUrl
     */
    private void cleanDownload(String appDownloadUrl) {
        Logger.debug(TAG, "clean the download of key:" + appDownloadUrl);
        // After removal, tryDownload for this URL enqueues a fresh request.
        downloadIds.remove(appDownloadUrl);
    }

    /**
     *
     * @param appDownloadUrl
     * @param progress
     */
    private void onDownloadingProgress(String appDownloadUrl, int progress) {
        Logger.debug(TAG, String.format("onDownloadingProgress, key:%s, progress:%d", appDownloadUrl, progress));
        // Each listener has its own try, so one that throws does not stop the rest.
        for (DownloadListener listener : listeners) {
            try {
                listener.onDownloadingProgress(appDownloadUrl, progress);
            } catch (Exception e) {
                Log.e(Logger.getTag(TAG), "onDownloadingProgress exception", e);
            }
        }
    }

    /**
     *
     * @param appDownloadUrl
     */
    private void onDownloadStart(String appDownloadUrl) {
        Logger.debug(TAG, String.format("onDownloadStart, key:%s", appDownloadUrl));
        for (DownloadListener listener : listeners) {
            try {
                listener.onDownloadStart(appDownloadUrl);
            } catch (Exception e) {
                Log.e(Logger.getTag(TAG), "onDownloadStart exception");
            }
        }
    }

    /**
     *
     * @param appDownloadUrl
     */
    private void onDownloadSuccess(String appDownloadUrl, ContentObserver downloadObserver) {
        // Clearing the entry before notifying lets a listener restart the same URL from inside its
        // callback.
        cleanDownload(appDownloadUrl);
        // Unregistering stops further change events for this finished download.
        context.getContentResolver().unregisterContentObserver(downloadObserver);
        Logger.debug(TAG, String.format("onDownloadSuccess, key:%s", appDownloadUrl));
        for (DownloadListener listener : listeners) {
            try {
                listener.onDownloadSuccess(appDownloadUrl);
            } catch (Exception e) {
                Log.e(Logger.getTag(TAG), "onDownloadSuccess exception");
            }
        }
    }

    /**
     *
     * @param appDownloadUrl
     * @param reason
     */
    private void onDownloadFail(String appDownloadUrl, String reason, ContentObserver downloadObserver) {
        cleanDownload(appDownloadUrl);
        context.getContentResolver().unregisterContentObserver(downloadObserver);
        Logger.debug(TAG, String.format("onDownloadFail, key:%s", appDownloadUrl));
        for (DownloadListener listener : listeners) {
            try {
                listener.onDownloadFail(appDownloadUrl, reason);
            } catch (Exception e) {
                Log.e(Logger.getTag(TAG), "onDownloadFail exception");
            }

        }
    }

    /**
     * 初始化错误码
     */
    private void initErrorMessages() {
        // COLUMN_REASON holds an ERROR_ code for failed rows and a PAUSED_ code for paused ones,
        // so both kinds share this map.
        errorMessages.put(String.valueOf(DownloadManager.ERROR_FILE_ERROR), "File error");//文件错误
        errorMessages.put(String.valueOf(DownloadManager.ERROR_UNHANDLED_HTTP_CODE), "HTTP code error");//未处理的HTTP代码
        errorMessages.put(String.valueOf(DownloadManager.ERROR_HTTP_DATA_ERROR), "HTTP data error");//HTTP数据错误
        errorMessages.put(String.valueOf(DownloadManager.ERROR_TOO_MANY_REDIRECTS), "Too many redirections");
        errorMessages.put(String.valueOf(DownloadManager.ERROR_INSUFFICIENT_SPACE), "Not enough storage space");//存储空间不足
        errorMessages.put(String.valueOf(DownloadManager.ERROR_DEVICE_NOT_FOUND), "Could not find device");//没有找到外部链接设备
        errorMessages.put(String.valueOf(DownloadManager.ERROR_CANNOT_RESUME), "Can not resume");//无法继续下载
        errorMessages.put(String.valueOf(DownloadManager.ERROR_FILE_ALREADY_EXISTS), "File already exists");//文件已存在
        errorMessages.put(String.valueOf(DownloadManager.PAUSED_WAITING_TO_RETRY), "Interrupted, try again");//服务器断开连接，重试下载
        errorMessages.put(String.valueOf(DownloadManager.PAUSED_WAITING_FOR_NETWORK), "Could not connect to the network");//由于网络连接丢失
        errorMessages.put(String.valueOf(DownloadManager.PAUSED_QUEUED_FOR_WIFI), "Could not connect to Wi-Fi");//等待Wi-Fi连接
        errorMessages.put(String.valueOf(DownloadManager.PAUSED_UNKNOWN), "An unknown error occurred");
    }

    /**
     * 此处每个下载使用了不同的ContentObserver
     */
    private class DownloadObserver extends ContentObserver {
        /**
         * The download URL, used as the key in downloadIds and in listener events.
         */
        private String key;
        private long downloadId;
        /**
         * Becomes true at the first running update with progress above 0, so onDownloadStart fires
         * once.
         */
        private boolean started;
        /**
         * Set once success or failure is reported; queries already queued then skip their work.
         */
        private boolean finished;
        private Recorder callback;

        /**
         * With no recorder, queryDownloadStatus wraps null and the recorder events are dropped.
         */
        public DownloadObserver(String key, long downloadId) {
            this(key, downloadId, null);
        }

        public DownloadObserver(String key, long downloadId, Recorder callback) {
            // With no Handler, onChange runs on whatever thread delivers the notification, so the
            // real work is moved to the executor.
            super(null);
            this.key = key;
            this.downloadId = downloadId;
            this.callback = callback;
            Logger.debug(TAG, String.format("DownloadObserver key:%s, downloadId:%d", key, downloadId));
        }

        @Override
        public void onChange(boolean selfChange, final Uri uri) {
            Logger.debug(TAG, "DownloadObserver " + downloadId + " Download " + uri + " updated");
            // All queries run on the single executor thread, where finished is both read and
            // written, so queries for one or many downloads never overlap.
            ExecutorHolder.EXECUTOR.execute(new Task(TAG, "onChange exception") {
                @Override
                protected void execute() {
                    // Changes queued before the download ended find it already reported.
                    if (!finished) {
                        queryDownloadStatus(DownloadObserver.this.callback);
                    }
                }
            });
        }

        private void reportFailure(Recorder recorder, String reason) {
            // Setting finished first makes queued queries skip this download; onDownloadFail then
            // clears the URL and unregisters this observer.
            finished = true;
            recorder.onDownloadFailed(reason);
            recorder.endSession();
            onDownloadFail(key, reason, this);
        }

        private void queryDownloadStatus(Recorder recorder) {
            Cursor cursor = null;
            try {
                // Wrapped again so a null callback from the two-argument constructor is safe to
                // call.
                recorder = ForwardingCallback.wrap(recorder);
                DownloadManager.Query query = new DownloadManager.Query();
                // Filtering by id leaves at most this download's row in the cursor. A cursor with
                // no row means the download is gone and is reported as "Download removed"; a null
                // cursor does nothing.
                query.setFilterById(downloadId);

                cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    //column for reason code if the download failed or paused
                    int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                    //column for download title
                    int columnTitle = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
                    //column for total size of the file to be downloaded
                    int columnTotalBytes = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    //column for currently downloaded file size
                    int columnDownloadedBytes = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                    //current reason code, using this for downloading failed or paused

                    String reason = String.valueOf(cursor.getInt(columnReason));
                    String title = cursor.getString(columnTitle);
                    long fileSize = cursor.getLong(columnTotalBytes);
                    long downloadedBytes = cursor.getLong(columnDownloadedBytes);
                    // No progress while the total size is still unknown (-1).
                    int progress = fileSize > 0 ? (int) ((downloadedBytes * 100.0) / fileSize) : 0;

                    Logger.debug(TAG, String.format("Downloading key:%s, downloadId:%d, progress:%d, totalSize:%d, downloadedSize:%d", key, downloadId, progress, fileSize, downloadedBytes));

                    String errorMessage = errorMessages.get(reason);
                    // Codes outside the map, such as 0 on a running row, read "UNKNOWN ERROR"; the
                    // text is only reported for failed rows and logged otherwise.
                    if (!errorMessages.containsKey(reason)) {
                        errorMessage = "UNKNOWN ERROR";
                    }
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                    switch (status) {
                        case DownloadManager.STATUS_PENDING:
                            Logger.debug(TAG, "Downloading STATUS_PENDING");
                            break;
                        // A paused download stays tracked and sends no listener or recorder event;
                        // a later change may still finish it.
                        case DownloadManager.STATUS_PAUSED:
                            // 暂未 handle，仅记录日志
                            Logger.debug(TAG, "Downloading STATUS_PAUSED, reason:" + errorMessage);
                            break;
                        case DownloadManager.STATUS_FAILED:
                            // 记录日志即可
                            Logger.warn(TAG, "Downloading STATUS_FAILED, reason:" + errorMessage);
                            reportFailure(recorder, errorMessage);
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // Set before the callbacks so that changes already queued do not
                            // report the success twice.
                            finished = true;
                            recorder.onDownloadSuccess();
                            recorder.endSession();
                            //下载完成, 取消下载监听
                            onDownloadSuccess(key, this);
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            Logger.debug(TAG, "Downloading STATUS_RUNNING");
                            // A running update at 0% still sends a progress event but not a start.
                            // Progress events go out on every running change, so the same value
                            // can repeat.
                            if (!started && progress > 0) {
                                onDownloadStart(key);
                                started = true;
                            }
                            onDownloadingProgress(key, progress);
                            break;
                        default:
                            // others do nothing
                            Logger.debug(TAG, String.format("download status %d, %d, %s", status, progress, errorMessage));
                    }

                } else if (cursor != null) {
                    // The download was removed or cancelled.
                    reportFailure(recorder, "Download removed");
                }
            } catch (Exception e) {
                // Errors are only logged and the state is unchanged, so the next change
                // notification queries again.
                Log.e(Logger.getTag(TAG), "queryDownloadStatus ", e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

}
