/*
 * Callbacks over a native ad's life: load failure, impression, click, close, stimulate success,
 * and other events passed as int codes.
 */
package com.miui.zeus.mimo.sdk.api;

public interface IMimoNativeAdListener {
    void onAdLoadFailed(IMimoNativeAd ad);

    void onAdImpressed(IMimoNativeAd ad);

    void onAdClicked(IMimoNativeAd ad);

    void onAdClosed(IMimoNativeAd ad);

    void onOtherEvent(int event);

    void onStimulateSuccess(IMimoNativeAd ad);
}
