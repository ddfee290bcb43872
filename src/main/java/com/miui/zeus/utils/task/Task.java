package com.miui.zeus.utils.task;

import com.miui.zeus.logger.Logger;

/**
 * A Runnable whose failure is logged with its error message under its tag.
 */
public abstract class Task implements Runnable {
    private final String tag;
    private final String errorMessage;

    public Task(String tag, String errorMessage) {
        this.tag = tag;
        this.errorMessage = errorMessage;
    }

    protected abstract void execute() throws Exception;

    @Override
    public void run() {
        try {
            execute();
        } catch (Exception e) {
            Logger.error(tag, errorMessage, e);
        }
    }
}
