/*
 * Settings a native ad exposes: a refresh interval and a maximum looked up per upId.
 */
package com.miui.zeus.mimo.sdk.api;

public interface IMimoNativeAd {
    long getGlobalRefreshInterval();

    int getCirculationMaxTime(String upId);
}
