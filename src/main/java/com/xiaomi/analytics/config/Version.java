package com.xiaomi.analytics.config;

/**
 * A version of the form major.minor.build.
 */
public class Version {
    private final int major;
    private final int minor;
    private final int build;

    public Version(String version) {
        String[] parts = version.split("\\.");
        major = Integer.parseInt(parts[0]);
        minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        build = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + build;
    }
}
