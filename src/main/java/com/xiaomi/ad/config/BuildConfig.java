package com.xiaomi.ad.config;

public final class BuildConfig {

    private static boolean debugEnabled;

    private static String packageName = "com.xiaomi.ad.mimo.sdk";
    private static String buildType = "release";
    private static String versionSuffix = "";
    private static int versionCode = 1;
    private static String versionName = "1.0";
}
