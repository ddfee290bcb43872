/*
 * Completes a slide in SliderContainer by removing the outgoing view, making the incoming view
 * current and promoting the pending ad, whether the animation ends or is cancelled.
 */
package com.miui.zeus.mimo.sdk.slider;

import android.animation.Animator;
import android.view.View;

final class SwitchAnimatorListener implements Animator.AnimatorListener {
    private SliderContainer container;
    private View view;

    SwitchAnimatorListener(SliderContainer container, View view) {
        this.container = container;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Running the swap a second time would remove the new view and destroy its ad.
        if (this.container.currentView == this.view) {
            // A cancelled animation also ends: the cancel has already switched.
            return;
        }
        this.container.removeChildView(this.container.currentView);
        this.container.currentView = this.view;
        this.container.switchAd();
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        this.container.removeChildView(this.container.currentView);
        this.container.currentView = this.view;
        this.container.switchAd();
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
