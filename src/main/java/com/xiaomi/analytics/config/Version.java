package com.xiaomi.analytics.config;

/**
 * A version of the analytics API, such as "1.9.3".
 */
public class Version {
    private final String version;

    public Version(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return version;
    }
}
