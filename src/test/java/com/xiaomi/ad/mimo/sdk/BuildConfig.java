package com.xiaomi.ad.mimo.sdk;

/** The app's BuildConfig that AndroidUtils.isDebugBuild reads; tests switch DEBUG. */
public final class BuildConfig {
    public static boolean DEBUG = false;
}
