/*
 * Five error kinds; reordering them changes their ordinal() values and their comparison order.
 */
package com.miui.zeus.utils.http;

public enum ErrorType {
    EXCEPTION,
    NULL_RESPONSE,
    INVALID_RESPONSE,
    SERVER,
    NO_CONTENT
}
