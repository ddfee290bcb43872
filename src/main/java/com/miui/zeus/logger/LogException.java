/*
 * Unchecked exception that carries only a message and is visible only within the logger package.
 */
package com.miui.zeus.logger;

final class LogException extends RuntimeException {
    public LogException(String message) {
        super(message);
    }
}
