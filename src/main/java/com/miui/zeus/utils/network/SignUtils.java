/*
 * Builds a request signature: a copy of the params is sorted, joined after the host and path with
 * newlines, followed by the token, and the whole UTF-8 string is hashed.
 */
package com.miui.zeus.utils.network;

import com.miui.zeus.utils.HashUtils;
import com.miui.zeus.utils.http.RequestParam;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SignUtils {
    private SignUtils() {
    }

    /**
     * The MD5 hex of the host, the path, the params sorted by key and the token.
     */
    public static String sign(String host, String path, List<RequestParam> params, String token) {
        // Sorting a copy leaves the caller's list in its own order.
        List<RequestParam> sorted = new ArrayList<RequestParam>(params);
        Collections.sort(sorted, new Comparator<RequestParam>() {
            @Override
            public int compare(RequestParam lhs, RequestParam rhs) {
                int byKey = lhs.getKey().compareTo(rhs.getKey());
                // Ties on key fall back to the value, so repeated keys still sort the same way
                // every time; for example, "a=10" comes before "a=2", because strings compare
                // character by character.
                return byKey != 0 ? byKey : lhs.getValue().compareTo(rhs.getValue());
            }
        });
        StringBuilder sb = new StringBuilder();
        sb.append(host).append('\n').append(path).append('\n');
        for (RequestParam param : sorted) {
            // Every pair ends with '&', so the token follows the last '&'; with no params the
            // string is host, newline, path, newline, token.
            sb.append(param.getKey()).append('=').append(param.getValue()).append('&');
        }
        sb.append(token);
        return HashUtils.getMd5(sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}
