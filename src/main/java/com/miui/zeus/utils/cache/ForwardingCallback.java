package com.miui.zeus.utils.cache;

import java.util.Map;

public class ForwardingCallback implements Recorder {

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
    public void start() {
        if (this.delegate != null) {
            this.delegate.start();
        }
    }

    @Override
    public void stop() {
        if (this.delegate != null) {
            this.delegate.stop();
        }
    }

    @Override
    public void onFailure(String error) {
        if (this.delegate != null) {
            this.delegate.onFailure(error);
        }
    }

    @Override
    public void reset() {
        if (this.delegate != null) {
            this.delegate.reset();
        }
    }

    public static Recorder wrap(Recorder delegate) {
        Recorder tmp = null;

        if (null == delegate || !(delegate instanceof ForwardingCallback)) {
            tmp = new ForwardingCallback(delegate);
        } else {
            tmp = delegate;
        }
        return tmp;
    }
}
