/*
 * The calls the SDK makes on an ad object created inside the plugin: set up with the placement and
 * app ids and a listener, loaded from a request string, shown through getView, then destroyed.
 */
package com.xiaomi.ad.api;

import android.view.View;
import android.view.ViewGroup;

/**
 * The plugin's banner ad.
 */
public interface IPluginMimoNativeAd {
    void init(String upId, String appId, IPluginMimoNativeAdListener listener) throws Exception;

    void load(String request) throws Exception;

    View getView(View convertView, int position, ViewGroup parent) throws Exception;

    void destroy() throws Exception;
}
