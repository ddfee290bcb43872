/*
 * Holds the id types a Tracker call can name; the chosen constant's name() goes into the event's
 * "idType" key.
 */
package com.xiaomi.analytics;

public class LogEvent {
    public enum IdType {
        TYPE_DEFAULT,
        TYPE_GUID
    }
}
