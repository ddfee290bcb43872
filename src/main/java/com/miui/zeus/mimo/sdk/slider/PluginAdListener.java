/*
 * Receives callbacks from one plugin ad that SliderContainer requested and feeds them back into
 * that container's shared handlers and fields. The load result decides between two paths: the new
 * view goes to the container's main-thread UI task, or the ad is dropped and a refresh is retried
 * after refreshInterval. Display events are forwarded to the app's listener along with the
 * container's nativeAd.
 */
package com.miui.zeus.mimo.sdk.slider;

import android.view.View;

import com.miui.zeus.utils.AppContext;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.api.IPluginMimoNativeAdListener;

final class PluginAdListener implements IPluginMimoNativeAdListener {
    private SliderContainer container;
    private IPluginMimoNativeAd ad;

    PluginAdListener(SliderContainer container, IPluginMimoNativeAd ad) {
        this.container = container;
        this.ad = ad;
    }

    @Override
    public final void onAdLoadFailed() throws Exception {
        // Both queued tasks are removed first, so the retry posted below is the only pending
        // refresh.
        this.container.handler.removeCallbacks(this.container.refreshTask);
        AppContext.getMainHandler().removeCallbacks(this.container.uiUpdateTask);
        this.ad.destroy();
        this.container.handler.postDelayed(this.container.refreshTask, this.container.refreshInterval);
    }

    @Override
    public final void onAdLoadSucceeded() throws Exception {
        this.onAdLoadSucceeded(1);
    }

    /**
     * The shorter overloads delegate here, using a count of 1 and no extra string.
     */
    @Override
    public final void onAdLoadSucceeded(int count) throws Exception {
        this.onAdLoadSucceeded(count, null);
    }

    @Override
    public final void onAdLoadSucceeded(int count, String extra) throws Exception {
        container.handler.removeCallbacks(container.refreshTask);
        AppContext.getMainHandler().removeCallbacks(container.uiUpdateTask);
        // A load that yields no view is treated like a failure: the ad is destroyed and a new
        // refresh is scheduled.
        View view = this.ad.getView(null, 0, null);
        if (view == null) {
            this.ad.destroy();
            container.handler.postDelayed(container.refreshTask, container.refreshInterval);
        } else {

            // The ad is stored as pending, not current; switchAd promotes it once the slide
            // animation ends or is cancelled.
            this.container.pendingPluginAd = this.ad;
            this.container.uiUpdateTask.setView(view);
            AppContext.getMainHandler().post(this.container.uiUpdateTask);
        }
    }

    @Override
    public final void onAdImpressed() throws Exception {
        if (this.container.adListener != null) {
            // The app listener receives the container's nativeAd, not the plugin ad that raised
            // the event.
            this.container.adListener.onAdImpressed(this.container.nativeAd);
        }

    }

    @Override
    public final void onAdClicked() throws Exception {
        if (this.container.adListener != null) {
            this.container.adListener.onAdClicked(this.container.nativeAd);
        }

    }

    @Override
    public final void onAdClosed() throws Exception {
        if (this.container.adListener != null) {
            this.container.adListener.onAdClosed(this.container.nativeAd);
        }
    }

    @Override
    public final void onOtherEvent(int event) throws Exception {
        if (this.container.adListener != null) {
            this.container.adListener.onOtherEvent(event);
        }
    }

    @Override
    public final void onnStimulateSuccess() throws Exception {
        if (this.container.adListener != null) {
            this.container.adListener.onStimulateSuccess(this.container.nativeAd);
        }
    }

}
