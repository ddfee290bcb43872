/*
 * Key and value pair for request params and headers that rejects a null key or value.
 */
package com.miui.zeus.utils.http;

import android.util.Pair;

public class RequestParam extends Pair<String, String> {
    public RequestParam(String key, String value) {
        // Java requires the super call first, so the null checks run after the pair is built.
        super(key, value);
        if (key == null) {
            throw new IllegalArgumentException("key may not be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("value may not be null");
        }
    }

    public String getKey() {
        return this.first;
    }

    public String getValue() {
        return this.second;
    }
}
