/*
 * Constants for the analytics client: current and legacy API versions, the analytics package and
 * service names, and cache interval and size limits.
 */
package com.xiaomi.analytics.config;

import com.xiaomi.analytics.config.util.Timing;

/**
 * 分析统计服务配置类。
 */
public class AnalyticsConfig {

    public static final String DEFAULT_VERSION = "0.0.0";
    public static final Version currentApiVersion = new Version("1.9.3");

    public static final Version legacyApiVersion = new Version("1.3.0");

    public static final String PACKAGE_NAME = "com.miui.analytics";
    public static final String API_SERVICE_NAME = "analytics_api";

    public static final int cacheInterval = Timing.SECOND * 30;
    public static final int maxCacheSize = Timing.MAX_EVENTS;


    public static final String EMPTY = "";

}
