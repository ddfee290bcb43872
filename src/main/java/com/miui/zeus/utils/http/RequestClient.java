/*
 * A one-method interface that turns an HttpRequest into an HttpResponse, so implementations can be
 * swapped.
 */
package com.miui.zeus.utils.http;

public interface RequestClient {
    HttpResponse execute(HttpRequest httpRequest);
}
