/*
 * Common envelope for JSON API replies: reads status and message, then lets the subclass parse its
 * own fields.
 */
package com.miui.zeus.utils.http;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiResponse {

    private static final String KEY_ERROR_MESSAGE = "message";
    protected static final String KEY_STATUS = "status";

    private static final int STATUS_OK = 0;
    private static final int DEFAULT_ERROR_STATUS = -1;

    private String errorMessage;
    protected int status = DEFAULT_ERROR_STATUS;

    /**
     * A missing status yields -1, so isSuccessful is false, and malformed JSON throws. parse runs
     * inside this constructor, before subclass field initializers, which can overwrite what it
     * set.
     */
    protected ApiResponse(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        status = object.optInt(KEY_STATUS, DEFAULT_ERROR_STATUS);
        errorMessage = object.optString(KEY_ERROR_MESSAGE, null);
        parse(object);
    }

    protected abstract void parse(JSONObject object);

    public final boolean isSuccessful() {
        return status == STATUS_OK;
    }

    public abstract boolean hasContent();

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final int getStatusCode() {
        return status;
    }
}
