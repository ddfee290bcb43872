/*
 * Holds either a success with data or a failure with an ErrorType, never both.
 */
package com.miui.zeus.utils.http;

public class HttpResult<T> {
    private final T data;
    private final ErrorType error;

    private HttpResult(T data) {
        this.data = data;
        this.error = null;
    }

    private HttpResult(ErrorType error) {
        this.data = null;
        this.error = error;
    }

    public T getData() {
        return data;
    }

    public ErrorType getError() {
        return error;
    }

    /**
     * success(null) reports false here, since data must be non-null.
     */
    public boolean isSuccess() {
        return data != null && error == null;
    }

    public static <T> HttpResult<T> success(T data) {
        return new HttpResult<T>(data);
    }

    public static <T> HttpResult<T> failure(ErrorType error) {
        return new HttpResult<T>(error);
    }
}
