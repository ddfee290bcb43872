/*
 * Joins request params into a form-encoded query string of key=value pairs separated by '&', in
 * the list's own order.
 */
package com.miui.zeus.utils.network;

import com.miui.zeus.utils.http.RequestParam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public final class URLEncodeUtils {
    private URLEncodeUtils() {
    }

    public static String buildQueryString(List<RequestParam> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (RequestParam param : params) {
                // The separator goes before every pair except the first, so an empty list gives an
                // empty string.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder applies form encoding, so a space becomes '+'.
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
