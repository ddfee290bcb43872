/*
 * Levels run from ERROR at 0 to VERBOSE at 4, plus ALL at 1000, and fromValue turns a stored
 * integer back into a level.
 */
package com.miui.zeus.logger;

/**
 * 日志级别，数字越大 日志越详细
 */
enum LogLevel {
    ERROR(0),
    WARN(1),
    INFO(2),
    DEBUG(3),
    VERBOSE(4),
    ALL(1000);


    private int level = 0;

    LogLevel(int level) {
        this.level = level;
    }

    /**
     * Linear search by value: fromValue(2) returns INFO, while an unmatched value such as 7
     * returns ALL.
     */
    public static LogLevel fromValue(int level) {
        for (LogLevel l : LogLevel.values()) {
            if (level == l.level) {
                return l;
            }
        }
        // unknown value, enable all log.
        return ALL;
    }

    public int getLevel() {
        return level;
    }


}
