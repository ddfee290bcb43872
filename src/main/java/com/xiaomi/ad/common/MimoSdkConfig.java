package com.xiaomi.ad.common;

public final class MimoSdkConfig {
    /**
     * This is the SDK: its ad code comes from the plugin.
     */
    public static final boolean IS_SDK = true;

    private static final String PLUGIN_NAME = "mimo_plugin";

    private MimoSdkConfig() {
    }

    /**
     * What the plugin manager loads the ad plugin by.
     */
    public static String getPlugUpdateInfo() {
        return PLUGIN_NAME;
    }
}
