/*
 * Wraps a Recorder that may be null, forwarding each callback only when a delegate exists, so
 * callers can report events without null checks. wrap returns an existing ForwardingCallback
 * unchanged and wraps anything else, null included, so its result is never null and never wrapped
 * twice.
 */
package com.miui.zeus.utils.cache;

import java.util.Map;

public class ForwardingCallback implements Recorder {

    /**
     * May be null; every method checks it first, so a wrapper around null does nothing.
     */
    Recorder delegate;

    private ForwardingCallback(Recorder delegate) {
        this.delegate = delegate;
    }

    @Override
    public void flush() {
        if (this.delegate != null) {
            this.delegate.flush();
        }
    }

    @Override
    public void recordAll(Map<String, String> data) {
        if (this.delegate != null) {
            this.delegate.recordAll(data);
        }
    }

    @Override
    public void onDownloadSuccess() {
        if (this.delegate != null) {
            this.delegate.onDownloadSuccess();
        }
    }

    @Override
    public void onDownloadFailed(String error) {
        if (this.delegate != null) {
            this.delegate.onDownloadFailed(error);
        }
    }

    @Override
    public void onCacheHint() {
        if (this.delegate != null) {
            this.delegate.onCacheHint();
        }
    }

    @Override
    public void endSession() {
        if (this.delegate != null) {
            this.delegate.endSession();
        }
    }

    public static Recorder wrap(Recorder delegate) {
        Recorder tmp = null;

        // A null delegate still gets a wrapper, whose calls all do nothing.
        if (null == delegate || !(delegate instanceof ForwardingCallback)) {
            tmp = new ForwardingCallback(delegate);
        } else {
            tmp = delegate;
        }
        return tmp;
    }
}
