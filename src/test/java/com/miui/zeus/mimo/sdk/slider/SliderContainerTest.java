/*
 * Drives SliderContainer as it rotates banners from the ad plugin. Each rotate() call advances the
 * background looper by 1000 ms, the fake ad's refresh interval, then the main looper by 500 ms.
 * The fake ad allows two circulations for any up id. The listener records each callback as a
 * string so the order of events can be asserted. The tests cover rotation until the count is
 * spent, recycling, forwarding of plugin events, the retry after a failed load, child removal, a
 * cancelled switch, and a container shifted right in landscape.
 */
package com.miui.zeus.mimo.sdk.slider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.utils.AppContext;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.common.PluginHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SliderContainerTest {
    /**
     * Every listener callback is appended here in the order it arrives.
     */
    private final List<String> events = new ArrayList<String>();
    private final IMimoNativeAd nativeAd = new IMimoNativeAd() {
        @Override
        public long getGlobalRefreshInterval() {
            return 1000;
        }

        @Override
        public int getCirculationMaxTime(String upId) {
            return 2;
        }
    };
    private final IMimoNativeAdListener listener = new IMimoNativeAdListener() {
        @Override
        public void onAdLoadFailed(IMimoNativeAd ad) {
            events.add("failed");
        }

        @Override
        public void onAdImpressed(IMimoNativeAd ad) {
            // "wrong ad" shows up if a callback passes any object other than nativeAd, so the
            // expected lists also prove the container passes on the ad it was given.
            events.add(ad == nativeAd ? "impressed" : "wrong ad");
        }

        @Override
        public void onAdClicked(IMimoNativeAd ad) {
            events.add("clicked");
        }

        @Override
        public void onAdClosed(IMimoNativeAd ad) {
            events.add("closed");
        }

        @Override
        public void onOtherEvent(int event) {
            events.add("other " + event);
        }

        @Override
        public void onStimulateSuccess(IMimoNativeAd ad) {
            events.add("stimulate");
        }
    };

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    /**
     * One step: 1000 ms of background time for the refresh, then 500 ms of main-thread time for
     * the switch to finish.
     */
    private static void rotate() {
        shadowOf(AppContext.getBackgroundHandler().getLooper()).idleFor(Duration.ofMillis(1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void bannersFromThePluginSlideInUntilTheCirculationCountIsSpent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView first = new TextView(activity);
        SliderContainer container = new SliderContainer("up-1", "app-1", first, listener, nativeAd);
        activity.setContentView(container);
        // Lays the container out before the first rotation.
        shadowOf(Looper.getMainLooper()).idle();

        // After one rotation there is a single child with the text "up-1#0", fully in place at
        // translationX 0.
        rotate();
        assertEquals(1, container.getChildCount());
        TextView shown = (TextView) container.getChildAt(0);
        assertEquals("up-1#0", shown.getText().toString());
        assertEquals(0f, shown.getTranslationX(), 0f);
        // The field is read directly; while its banner is shown, the ad's getView returns a view.
        IPluginMimoNativeAd firstAd = container.pluginAd;
        assertNotNull(firstAd.getView(null, 0, null));
        // The click must reach the listener as "clicked".
        shown.performClick();

        // The second rotation brings in a new view and still leaves only one child.
        rotate();
        TextView second = (TextView) container.getChildAt(0);
        assertNotSame(shown, second);
        assertEquals(1, container.getChildCount());
        // The replaced ad's getView now returns null.
        assertNull(firstAd.getView(null, 0, null));

        // The third rotation leaves the view unchanged: the two circulations are used up.
        rotate();
        assertSame(second, container.getChildAt(0));
        // One impression for each banner shown, with the click in between.
        assertEquals(Arrays.asList("impressed", "clicked", "impressed"), events);

        IPluginMimoNativeAd secondAd = container.pluginAd;
        // recycle must drop all children, leave the current ad without a view and remove the
        // pending refresh.
        container.recycle();
        assertEquals(0, container.getChildCount());
        assertNull(secondAd.getView(null, 0, null));
        assertFalse(container.handler.hasCallbacks(container.refreshTask));
    }

    @Test
    public void pluginEventsReachTheListenerAndAFailedLoadSchedulesTheNextTry() throws Exception {
        // An empty up id, used for a load request that is expected to fail.
        SliderContainer container = new SliderContainer("", "app-1", new TextView(RuntimeEnvironment.getApplication()),
                listener, nativeAd);
        // The plugin ad comes straight from PluginHelper, so PluginAdListener can be tested
        // without rotation.
        IPluginMimoNativeAd ad = PluginHelper.getInstance().createPluginMimoNativeAdProxyBlocked();
        PluginAdListener pluginListener = new PluginAdListener(container, ad);
        ad.init("", "app-1", pluginListener);
        assertFalse(container.handler.hasCallbacks(container.refreshTask));
        // init posts nothing; after the failed load, refreshTask must be pending as the next try.
        ad.load("{\"upId\":\"\",\"adCount\":1}");
        assertTrue(container.handler.hasCallbacks(container.refreshTask));
        container.pauseRefresh();

        // Calling the plugin listener directly must reach the app listener in the same order.
        pluginListener.onAdImpressed();
        pluginListener.onAdClicked();
        pluginListener.onAdClosed();
        pluginListener.onOtherEvent(5);
        // onnStimulateSuccess on the plugin side arrives as onStimulateSuccess, and onOtherEvent
        // keeps its code 5.
        pluginListener.onnStimulateSuccess();
        assertEquals(Arrays.asList("impressed", "clicked", "closed", "other 5", "stimulate"), events);

        // The group is given one child so the test can show that removeChildView empties it.
        FrameLayout group = new FrameLayout(RuntimeEnvironment.getApplication());
        group.addView(new TextView(RuntimeEnvironment.getApplication()));
        container.addView(group);
        // removeChildView must empty the group and take it out of the container, which is left
        // with one child.
        container.removeChildView(group);
        assertEquals(0, group.getChildCount());
        assertEquals(1, container.getChildCount());

        // a cancelled switch also ends; the view it brought in stays
        TextView next = new TextView(RuntimeEnvironment.getApplication());
        // next is added as a switch would add it; cancelling the animation must still run
        // SwitchAnimatorListener's end.
        container.addView(next);
        AnimatorSet animation = new AnimatorSet();
        animation.play(ValueAnimator.ofFloat(0f, 1f));
        animation.addListener(new SwitchAnimatorListener(container, next));
        animation.start();
        animation.cancel();
        // After the cancel, next is the only child.
        assertEquals(1, container.getChildCount());
        assertSame(next, container.getChildAt(0));
    }

    /**
     * Landscape qualifiers plus translationX 400 place the container off to the right; one
     * rotation must still show "up-1#0".
     */
    @Test
    @Config(qualifiers = "land")
    public void aBannerOnTheRightOfALandscapeScreenStillRefreshes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SliderContainer container = new SliderContainer("up-1", "app-1", new TextView(activity), listener, nativeAd);
        activity.setContentView(container);
        container.setTranslationX(400);
        shadowOf(Looper.getMainLooper()).idle();
        rotate();
        assertEquals("up-1#0", ((TextView) container.getChildAt(0)).getText().toString());
    }
}
