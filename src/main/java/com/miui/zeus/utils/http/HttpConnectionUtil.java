/*
 * Static helpers over HttpURLConnection for plain downloads: probing a resource's length with
 * HEAD, opening a GET that follows redirects by hand, and mapping a url to a file in the cache
 * directory. Each connection opened here gets 2000 ms connect and read timeouts.
 */
package com.miui.zeus.utils.http;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.StorageUtils;
import com.miui.zeus.utils.cache.DiskCache;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpConnectionUtil {
    private static final int TIMEOUT_MS = 2000;
    private static final String TAG = "HttpConnectionUtil";
    private static final int MAX_RETRY_COUNT = 5;

    private static HttpURLConnection openConnection(String url) throws Exception {
        URL u = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) u.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    /**
     * getContentLength sends the request, and -1 means the length is unknown, so up to five fresh
     * HEAD connections are tried, six in all, and -1 is returned if none reports a length.
     */
    public static int headContentLength(String url) throws Exception {
        HttpURLConnection conn = openConnection(url);
        conn.setRequestMethod("HEAD");
        int contentLength = conn.getContentLength();
        for (int i = 0; contentLength == -1 && i < MAX_RETRY_COUNT; i++) {
            conn = openConnection(url);
            conn.setRequestMethod("HEAD");
            contentLength = conn.getContentLength();
        }

        return conn.getContentLength();
    }

    public static HttpURLConnection openGetConnection(String url, Map<String, String> headerMap)
            throws Exception {
        HttpURLConnection conn = openConnection(url);
        conn.setRequestMethod("GET");

        // Entries with an empty key are skipped; a null value is passed through as is.
        if (headerMap != null) {
            Iterator<Map.Entry<String, String>> iterator = headerMap.entrySet().iterator();
            while (iterator != null && iterator.hasNext()) {
                Map.Entry<String, String> item = iterator.next();
                if (item != null) {
                    String key = item.getKey();
                    String value = item.getValue();
                    if (!TextUtils.isEmpty(key)) {
                        conn.setRequestProperty(key, value);
                    }
                }
            }
        }
        int redirects = 0;
        // Headers are captured before getResponseCode connects, since request properties can no
        // longer be read afterwards; each redirect copies them onto the new connection.
        Map<String, List<String>> requestHeaders = conn.getRequestProperties();
        // Follows at most five 3xx hops that the connection did not follow itself, such as a
        // change of protocol.
        while ((conn.getResponseCode() / 100) == 3 && redirects < MAX_RETRY_COUNT) {
            String redirectURL = conn.getHeaderField("Location");
            conn.disconnect();
            conn = openConnection(redirectURL);
            for (Map.Entry<String, List<String>> header : requestHeaders.entrySet()) {
                for (String value : header.getValue()) {
                    conn.addRequestProperty(header.getKey(), value);
                }
            }
            redirects++;
        }

        int respCode = conn.getResponseCode();
        // Only 200 and 206 are returned open; anything else, including a 3xx left after five hops,
        // is disconnected and gives null.
        if (respCode == HttpURLConnection.HTTP_OK || respCode == HttpURLConnection.HTTP_PARTIAL) {
            return conn;
        }

        Logger.error(TAG, "the http response code[" + respCode + "] is error.");
        conn.disconnect();
        return null;
    }

    /**
     * Names the file by the url's hash key inside the cache dir, or returns null if either is
     * empty; the file need not exist.
     */
    public static File getCacheFile(Context context, String url) {
        String cacheDir = StorageUtils.getCacheDirPath(context);
        String key = DiskCache.hashKey(url);
        if (TextUtils.isEmpty(cacheDir) || TextUtils.isEmpty(key)) {
            return null;
        }

        return new File(cacheDir, key);
    }
}
