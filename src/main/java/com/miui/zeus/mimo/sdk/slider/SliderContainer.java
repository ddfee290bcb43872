/*
 * Shows one ad view at a time and periodically replaces it with a newly loaded plugin ad that
 * slides in from the right. A refresh task on a background handler checks that the container is on
 * screen and requests an ad. PluginAdListener then stores the result in pendingPluginAd and posts
 * a UI task that adds the view, starts the slide and decrements circulationCount.
 * SwitchAnimatorListener afterwards removes the old view and calls switchAd. The package-private
 * fields are state shared with those two helper classes.
 */
package com.miui.zeus.mimo.sdk.slider;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.android.AndroidUtils;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.api.AdRequest;

public final class SliderContainer extends FrameLayout {
    private static final String TAG = "SliderContainer";

    Handler handler;
    BackgroundUpdateRunnable refreshTask;
    UpdateUiRunnable uiUpdateTask;
    /**
     * Delay in milliseconds passed to postDelayed; zero keeps onAttachedToWindow from starting the
     * cycle.
     */
    long refreshInterval;
    IMimoNativeAdListener adListener;
    IMimoNativeAd nativeAd;
    private String upId;
    private String appId;

    /**
     * Swaps remaining. Each UI update decrements it, and zero stops both requesting and
     * rescheduling; for example, a start value of 3 gives three slides before the refresh task is
     * no longer posted.
     */
    private int circulationCount;
    /**
     * The refresh task reads this to decide whether to post itself again after a run.
     */
    private boolean attached;
    /**
     * The ad whose view is currently shown; pendingPluginAd holds a loaded ad waiting for its
     * slide to finish.
     */
    IPluginMimoNativeAd pluginAd;
    IPluginMimoNativeAd pendingPluginAd;
    View currentView;

    public SliderContainer(String upId, String appId, View newView, IMimoNativeAdListener adListener, IMimoNativeAd nativeAd) {
        super(AppContext.getContext());

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        handler = AppContext.getBackgroundHandler();
        refreshTask = new BackgroundUpdateRunnable();
        uiUpdateTask = new UpdateUiRunnable();

        // The interval and swap count are read from the native ad before it is stored in a field;
        // the count is looked up for this upId.
        this.refreshInterval = nativeAd.getGlobalRefreshInterval();
        this.circulationCount = nativeAd.getCirculationMaxTime(upId);

        this.upId = upId;
        this.appId = appId;
        this.adListener = adListener;
        this.nativeAd = nativeAd;
        this.currentView = newView;
        addView(currentView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Clearing both queues first prevents a second refresh chain if the view is attached again
        // while an earlier post is still pending.
        handler.removeCallbacks(refreshTask);
        AppContext.getMainHandler().removeCallbacks(uiUpdateTask);
        if (circulationCount != 0 && refreshInterval != 0) {
            handler.postDelayed(refreshTask, refreshInterval);
        }
    }

    /**
     * Destroys both the shown ad and the waiting ad, cancels queued work and removes all children,
     * logging any exception instead of throwing it.
     */
    public void recycle() {
        try {
            if (pluginAd != null) {
                pluginAd.destroy();
            }

            if (pendingPluginAd != null) {
                pendingPluginAd.destroy();
            }

            AppContext.getMainHandler().removeCallbacks(uiUpdateTask);
            handler.removeCallbacks(refreshTask);
            removeAllViews();
        } catch (Exception ex) {
            Logger.error(TAG, "recycle exception:", ex);
        }
    }

    public void pauseRefresh() {
        handler.removeCallbacks(refreshTask);
        AppContext.getMainHandler().removeCallbacks(uiUpdateTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With attached cleared, a refresh task that is already running does not post itself
        // again.
        attached = false;
        AppContext.getMainHandler().removeCallbacks(uiUpdateTask);
        handler.removeCallbacks(refreshTask);
    }

    private void scheduleRefresh() {
        handler.removeCallbacks(refreshTask);
        AppContext.getMainHandler().removeCallbacks(uiUpdateTask);
        if (circulationCount != 0 && refreshInterval != 0) {
            handler.postDelayed(refreshTask, refreshInterval);
        }
    }

    private void requestBannerAd() {
        try {
            final IPluginMimoNativeAd bannerAd = PluginHelper.getInstance().createPluginMimoNativeAdProxyBlocked();

            Logger.debug(TAG, "proxy build");
            // A null proxy is reported to the app listener as a load failure; nothing is
            // rescheduled here because the refresh task reposts itself.
            if (bannerAd == null) {
                Logger.error(TAG, "Load plugin failed!");
                adListener.onAdLoadFailed(nativeAd);
            } else {
                // Each request gets its own PluginAdListener bound to this exact ad, so its
                // callbacks destroy or promote the right instance.
                bannerAd.init(upId, appId, new PluginAdListener(SliderContainer.this, bannerAd));

                AdRequest adRequest = buildAdRequest();
                bannerAd.load(adRequest.toString());
            }
        } catch (Exception ex) {
            Logger.error(TAG, "requestBannerAd exception:", ex);
        }
    }

    private void switchView(View newView) {
        // With no current view, the new one becomes current at once, with no animation.
        if (currentView == null) {
            currentView = newView;
        } else {
            // Both views move by the value from getScreenMinSize: the old view goes from its
            // current offset to minus that value, and the new view from that value to 0. If the
            // value is 1080, the new view starts at 1080 and ends at 0.
            int screenWidth = AndroidUtils.getScreenMinSize(getContext());

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(currentView, "translationX",
                    currentView.getTranslationX(), -screenWidth);
            ObjectAnimator newViewAnimator = ObjectAnimator.ofFloat(newView, "translationX", screenWidth, 0.0f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(objectAnimator, newViewAnimator);

            animatorSet.addListener(new SwitchAnimatorListener(this, newView));
            animatorSet.start();
        }
    }

    void switchAd() {
        try {
            // The outgoing ad is destroyed before the pending one replaces it, and pendingPluginAd
            // is cleared so recycle does not destroy the same ad twice.
            if (pluginAd != null) {
                pluginAd.destroy();
            }

            pluginAd = pendingPluginAd;
            pendingPluginAd = null;
        } catch (Exception ex) {
            Logger.error(TAG, "switchAd exception:", ex);
        }
    }

    public void removeChildView(View view) {
        removeView(view);
        // Children of a removed group are cleared as well.
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).removeAllViews();
        }
    }

    private boolean isCovered() {
        // Checks whether any ancestor of this view is hidden or detached
        ViewParent parent = this.getParent();
        // No parent, or a parent that is not a ViewGroup, counts as covered.
        if (parent == null || !(parent instanceof ViewGroup)) {
            Logger.debug(TAG, "parent is " + parent + ", but it supposed to be a view group");
            return true;
        }
        View view = this;
        // Walks up while the parent is a ViewGroup; any ancestor that is not VISIBLE or is not
        // attached marks the container as covered.
        while (view.getParent() instanceof ViewGroup) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup.getVisibility() != View.VISIBLE || !parentViewGroup.isAttachedToWindow()) {
                return true;
            }
            view = parentViewGroup;
        }
        return false;
    }

    private boolean isVisibleOnScreen() {
        try {
            Logger.debug(TAG, "checkVisibility in");
            PowerManager pm = (PowerManager) this.getContext().getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                Logger.debug(TAG, "screen is closed");
                return false;
            } else {
                int[] location = new int[2];
                this.getLocationOnScreen(location);
                int localWidth = this.getWidth();
                int localHeight = this.getHeight();
                boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                // In landscape the larger of the two AndroidUtils sizes becomes the width; for
                // sizes 1080 and 2340 in landscape, the width is 2340 and the height is 1080.
                int screenWidth = landscape ? AndroidUtils.getScreenMaxSize(this.getContext()) : AndroidUtils.getScreenMinSize(this.getContext());
                int screenHeight = landscape ? AndroidUtils.getScreenMinSize(this.getContext()) : AndroidUtils.getScreenMaxSize(this.getContext());
                // Off screen means fully past the left or top edge, or starting beyond the right
                // or bottom edge; with a width of 300, x = -300 is off screen, while x = -299
                // still leaves one pixel showing.
                if ((location[0] < 0 && Math.abs(location[0]) >= localWidth) || (location[1] < 0 && Math.abs(location[1]) >= localHeight)
                        || (location[0] > screenWidth || (location[1] > screenHeight))) {
                    String format = "invisible : location:x=%s, y=%s";
                    Logger.warn(TAG, String.format(format, location[0], location[1]));
                    return false;
                } else if (isCovered()) {
                    Logger.warn(TAG, "banner is covered by other view");
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception counts as not visible, so no ad is requested on that run.
            Logger.error(TAG, "checkVisibility e : ", e);
            return false;
        }
    }

    private AdRequest buildAdRequest() {
        AdRequest request = new AdRequest();
        request.upId = this.upId;
        // Each request asks for a single ad for this container's upId.
        request.adCount = 1;
        return request;
    }

    final class BackgroundUpdateRunnable implements Runnable {
        private BackgroundUpdateRunnable() {
        }

        @Override
        public final void run() {
            try {
                AndroidUtils.assertNotMainThread();
                Logger.debug(TAG, "BackgroundUpdateRunnable in");
                if (circulationCount != 0 && isVisibleOnScreen()) {
                    requestBannerAd();
                }

                // Removing itself before reposting keeps at most one refresh queued by this task.
                handler.removeCallbacks(this);
                if (attached && circulationCount != 0) {
                    handler.postDelayed(this, refreshInterval);
                } else {
                    Logger.warn(TAG, "View is detached, remove callback");
                }
            } catch (Exception e) {
            }
        }
    }

    final class UpdateUiRunnable implements Runnable {
        public UpdateUiRunnable() {
        }

        private View view;

        /**
         * PluginAdListener sets this just before posting the task to the main handler.
         */
        public final void setView(View view) {
            this.view = view;
        }

        @Override
        public final void run() {
            try {
                Logger.debug(TAG, "UpdateUiRunnable in");
                if (AndroidUtils.isMainThread()) {
                    // The new view is moved one width to the right before it is added, so it is
                    // never drawn at offset 0 before the slide begins.
                    this.view.setTranslationX(AndroidUtils.getScreenMinSize(getContext()));
                    addView(this.view);
                    Logger.debug(TAG, "Has window focus : " + view.hasWindowFocus());
                    switchView(this.view);
                    --circulationCount;
                }

            } catch (Exception e) {
                Logger.error(TAG, "Update ui exception : ", e);
            } finally {
                // This runs even after an exception, so the cycle continues while swaps remain and
                // stops once the count reaches zero.
                if (circulationCount > 0) {
                    handler.postDelayed(refreshTask, refreshInterval);
                }
            }

        }
    }
}
