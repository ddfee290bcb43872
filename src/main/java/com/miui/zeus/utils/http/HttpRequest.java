/*
 * Mutable description of one HTTP call: url, method, params and headers, with host and path split
 * out of the url once at creation for signing. For GET, buildUrl puts the params into the url; for
 * POST the client writes them to the body instead.
 */
package com.miui.zeus.utils.http;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.network.URLEncodeUtils;

import java.util.ArrayList;
import java.util.List;

public class HttpRequest {
    public enum HttpMethod {
        POST, GET,
    }

    private static final String TAG = "HttpRequest";
    private String url;
    private String host;
    private String path;
    
    private HttpMethod method = HttpMethod.GET;
    private List<RequestParam> params = new ArrayList<RequestParam>();
    private List<RequestParam> headers = new ArrayList<RequestParam>();

    /**
     * Returns null instead of throwing, for example when url is null.
     */
    public static HttpRequest create(String url) {
        try {
            return new HttpRequest(url);
        } catch (Exception e) {
            Logger.error(TAG, "Exception when building http request for " + url, e);
        }
        return null;
    }

    private HttpRequest(String url) {
        this.url = url;
        int pos = this.url.indexOf("://");
        if (pos >= 0) {
            String urlWithoutScheme = this.url.substring(pos + 3, this.url.length());
            int pathStartPos = urlWithoutScheme.indexOf("/");
            if (pathStartPos < 0) {
                // No path after the host: the request goes to the root.
                urlWithoutScheme = urlWithoutScheme.replaceFirst("\\?|$", "/$0");
                // The slash was inserted before the first ? or at the end, so a.com?x=1 becomes
                // a.com/?x=1 with the path /.
                pathStartPos = urlWithoutScheme.indexOf("/");
            }
            this.host = urlWithoutScheme.substring(0, pathStartPos);

            if (urlWithoutScheme.contains("?")) {
                int pathEndPos = urlWithoutScheme.indexOf("?");
                this.path = urlWithoutScheme.substring(pathStartPos, pathEndPos);
            } else {
                this.path = urlWithoutScheme.substring(pathStartPos, urlWithoutScheme.length());
            }
        }
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Only the url changes; host and path keep the values parsed at creation, which signing still
     * uses.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void addParam(String key, String value) {
        params.add(new RequestParam(key, value));
    }

    public void addHeader(String key, String value) {
        headers.add(new RequestParam(key, value));
    }
    
    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    /**
     * Returns the live list, so params added later, such as nonce and sign, appear in buildUrl and
     * the body.
     */
    public List<RequestParam> getParams() {
        return params;
    }

    public List<RequestParam> getHeaders() {
        return headers;
    }

    public String buildUrl() {
        String queryUrl = url;
        if (method == HttpMethod.GET) {
            queryUrl = appendQuery(queryUrl, URLEncodeUtils.buildQueryString(params));
        }
        return queryUrl;
    }

    // Joins the query to the url's own query, if it has one.
    private static String appendQuery(String url, String query) {
        if (!url.contains("?")) {
            url += "?";
        } else if (!url.endsWith("?") && query.length() > 0) {
            url += "&";
        }
        return url + query;
    }

    @Override
    public String toString() {
        // Lists params unencoded and for any method, so the text can differ from what buildUrl
        // sends.
        String url = this.url;
        try {
            String params = "";
            boolean isFirstParam = true;
            for (RequestParam param : this.params) {
                if (isFirstParam) {
                    isFirstParam = false;
                } else {
                    params += "&";
                }
                params += param.getKey() + "=" + param.getValue();
            }
            url = appendQuery(url, params);
        } catch (Exception e) {
            // fall back to the plain url
        }
        return url;
    }
}
