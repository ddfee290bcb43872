/*
 * Base for analytics events: chained addParam calls collect params in a JSON object, and toJson
 * wraps a copy of them under "params" so Tracker can add its own top-level keys.
 */
package com.xiaomi.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event's params; the add calls can be chained.
 */
public abstract class Action {
    static final String KEY_PARAMS = "params";

    private final JSONObject params = new JSONObject();

    public Action addParam(String key, String value) {
        return put(key, value);
    }

    public Action addParam(String key, int value) {
        return put(key, value);
    }

    public Action addParam(String key, long value) {
        return put(key, value);
    }

    public Action addParam(String key, boolean value) {
        return put(key, value);
    }

    /**
     * put replaces an existing key, so the last addParam call for a key wins.
     */
    private Action put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            // A JSONException, such as one from a null key, is rethrown unchecked so the chained
            // calls need no try block.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    JSONObject toJson() throws JSONException {
        // The params are copied by re-parsing their text, so later addParam calls and edits to the
        // returned object stay apart.
        return new JSONObject().put(KEY_PARAMS, new JSONObject(params.toString()));
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
