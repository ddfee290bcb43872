package com.xiaomi.ad.api;

/**
 * Callbacks from the plugin's ad back to the SDK for load results, impressions, clicks, closing
 * and numbered other events; load success comes in three overloads, with or without a count and an
 * extra string.
 */
public interface IPluginMimoNativeAdListener {
    void onAdLoadFailed() throws Exception;

    void onAdLoadSucceeded() throws Exception;

    void onAdLoadSucceeded(int count) throws Exception;

    void onAdLoadSucceeded(int count, String extra) throws Exception;

    void onAdImpressed() throws Exception;

    void onAdClicked() throws Exception;

    void onAdClosed() throws Exception;

    void onOtherEvent(int event) throws Exception;

    void onnStimulateSuccess() throws Exception;
}
