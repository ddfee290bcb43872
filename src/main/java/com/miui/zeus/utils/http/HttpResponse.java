/*
 * Immutable result of a request that keeps the status code, the content length and the body stream
 * as given. Only the stream has a getter, and nothing here reads or closes it.
 */
package com.miui.zeus.utils.http;

import java.io.InputStream;

public class HttpResponse {
    private final int statusCode;
    private final long contentLength;
    private final InputStream inputStream;

    public HttpResponse(int statusCode, long contentLength, InputStream inputStream) {
        this.statusCode = statusCode;
        this.contentLength = contentLength;
        this.inputStream = inputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
