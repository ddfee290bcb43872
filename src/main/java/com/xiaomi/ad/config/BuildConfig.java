package com.xiaomi.ad.config;

public final class BuildConfig {

    private static boolean debugEnabled;

    private static String packageName;
    private static String buildType;
    private static String versionSuffix;
    private static int versionCode;
    private static String versionName;

    static {
        packageName = "com.xiaomi.ad.mimo.sdk";
        buildType = "release";
        versionSuffix = "";
        versionCode = 1;
        versionName = "1.0";
    }
}
