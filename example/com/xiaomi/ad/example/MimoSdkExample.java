/*
 * Runs one Robolectric test that uses the SDK the way an app would. It initialises AppContext with
 * the test application and prints the client info. It then tracks an impression and reads the last
 * broadcast the shadow application recorded. Finally it hosts a slider in an activity and prints
 * its last child before and after the clocks are advanced. The nested NativeAd and Listener supply
 * fixed settings and print each callback. The steps keep this order because everything after init
 * can read the context AppContext holds.
 */
package com.xiaomi.ad.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.mimo.sdk.slider.SliderContainer;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.clientInfo.ClientInfoHelper;
import com.miui.zeus.utils.track.AdEventType;
import com.miui.zeus.utils.track.TrackUtils;
import com.xiaomi.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * What an app does with the SDK, hosted by Robolectric: client info, an ad event, a banner slider.
 */
@RunWith(RobolectricTestRunner.class)
public class MimoSdkExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs before any other SDK call, so that AppContext.getContext() returns the application
        // rather than null for anything that reads it later.
        AppContext.init(app);

        System.out.println("client info: " + ClientInfoHelper.buildClientInfo(app).toString(2));

        TrackUtils.trackEvent(AdEventType.IMPRESS, "https://ad.example/impress?id=1", "mimosdk_impress",
                Collections.singleton("https://monitor.example/impress"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Takes the newest intent the shadow recorded; if none was recorded, get(-1) throws
        // IndexOutOfBoundsException and the test fails.
        Intent event = sent.get(sent.size() - 1);
        System.out.println("broadcast to " + event.getPackage() + ": " + event.getStringExtra(Tracker.EXTRA_EVENT));

        // setup() drives the activity through its lifecycle up to visible, so setContentView has a
        // window to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView placeholder = new TextView(activity);
        placeholder.setText("placeholder");
        SliderContainer slider = new SliderContainer("banner-up-id", "example-app", placeholder, new Listener(), new NativeAd());
        activity.setContentView(slider);
        // Runs the tasks already queued on the main looper without moving its clock, so the first
        // print shows the slider's initial state.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("banner before refresh: " + describe(slider));
        // Moves the background handler's clock by one second, matching the 1000 ms NativeAd
        // returns as its refresh interval, then the main looper's by the same, so work posted
        // between the two threads gets to run.
        shadowOf(AppContext.getBackgroundHandler().getLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("banner after refresh: " + describe(slider));
        slider.recycle();
    }

    private static String describe(SliderContainer slider) {
        // Assumes the last child is a TextView: any other view makes the cast throw
        // ClassCastException, and an empty container makes getChildAt(-1) return null, so the next
        // line throws.
        TextView view = (TextView) slider.getChildAt(slider.getChildCount() - 1);
        return view.getClass().getSimpleName() + " \"" + view.getText() + "\"";
    }

    private static class NativeAd implements IMimoNativeAd {
        @Override
        public long getGlobalRefreshInterval() {
            // 1000 ms, the one second by which the test advances each looper.
            return 1000;
        }

        @Override
        public int getCirculationMaxTime(String upId) {
            return 1;
        }
    }

    /**
     * Prints one line per callback so the output shows which events the slider raised; no method
     * reads its argument.
     */
    private static class Listener implements IMimoNativeAdListener {
        @Override
        public void onAdLoadFailed(IMimoNativeAd ad) {
            System.out.println("banner load failed");
        }

        @Override
        public void onAdImpressed(IMimoNativeAd ad) {
            System.out.println("banner impressed");
        }

        @Override
        public void onAdClicked(IMimoNativeAd ad) {
            System.out.println("banner clicked");
        }

        @Override
        public void onAdClosed(IMimoNativeAd ad) {
            System.out.println("banner closed");
        }

        @Override
        public void onOtherEvent(int event) {
            System.out.println("banner event " + event);
        }

        @Override
        public void onStimulateSuccess(IMimoNativeAd ad) {
            System.out.println("banner stimulate success");
        }
    }
}
