/*
 * Checks that PluginTracker hands messages and exceptions to the plugin's tracker, whose events
 * come back as analytics broadcasts captured by Broadcasts; that a crash in a thread from
 * MimoThreadFactory is reported the same way; and that AdIdJoiner reaches its implementation both
 * when created directly and through JoinerFactory's proxy, including what that implementation
 * throws.
 */
package com.xiaomi.ad.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.miui.zeus.pm.joiner.JoinerFactory;
import com.miui.zeus.testing.Broadcasts;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.clientInfo.utils.AdvertisingIdHelper;
import com.xiaomi.ad.joiner.AdIdJoiner;
import com.xiaomi.ad.tracking.clientinfo.threads.MimoThreadFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginTrackerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
    }

    @Test
    public void messagesAndExceptionsReachTheAnalyticsAppThroughThePlugin() throws Exception {
        PluginTracker.getInstance().trackMessage(app, "t1", "hello");
        PluginTracker.getInstance().trackException(app, "t2", "failed", new IllegalStateException("bad state"));

        // Read without waiting, and exactly two events are expected, in the order the calls were
        // made.
        List<JSONObject> events = Broadcasts.events();
        assertEquals(2, events.size());
        // Each event carries the monitor tag as configKey and the SDK package as appId; the tag,
        // message and host package go into params.
        assertEquals(AdConstants.monitorTag, events.get(0).getString("configKey"));
        assertEquals(AdConstants.sdkPackageName, events.get(0).getString("appId"));
        JSONObject params = events.get(0).getJSONObject("params");
        assertEquals("t1", params.getString(AdConstants.tagKey));
        assertEquals("hello", params.getString(AdConstants.messageKey));
        assertEquals(app.getPackageName(), params.getString(AdConstants.packageNameKey));
        params = events.get(1).getJSONObject("params");
        // The exception parameter holds the full stack trace text, which includes the message "bad
        // state".
        assertTrue(params.getString(AdConstants.exceptionKey).contains("bad state"));
    }

    @Test
    public void mimoThreadCrashIsTracked() throws Exception {
        Thread thread = new MimoThreadFactory().newThread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalArgumentException("thread crash");
            }
        });
        thread.start();
        // join waits at most 5 seconds; the report may still be on its way, so Broadcasts.await(1)
        // waits until one event has arrived.
        thread.join(5000);
        JSONObject params = Broadcasts.await(1).get(0).getJSONObject("params");
        // An uncaught exception is reported under the message "UncatchException" with its stack
        // trace.
        assertEquals("UncatchException", params.getString(AdConstants.messageKey));
        assertTrue(params.getString(AdConstants.exceptionKey).contains("thread crash"));
    }

    @Test
    public void adIdJoinerReachesThePluginImplementation() throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        // Built from the test's class loader, where the implementation is found; it returns the
        // device advertising id until destroy is called.
        AdIdJoiner joiner = AdIdJoiner.JoinerHelper.create(loader);
        String gaid = AdvertisingIdHelper.getInstance().getAdvertisingId();
        assertEquals(gaid, joiner.getAdId());
        joiner.destroy();
        assertNull(joiner.getAdId());

        // A fresh joiner is wrapped, because the first one is destroyed and would only return
        // null.
        AdIdJoiner proxy = (AdIdJoiner) JoinerFactory.newJoinerProxyObject(loader, AdIdJoiner.class,
                AdIdJoiner.JoinerHelper.create(loader));
        assertEquals(gaid, proxy.getAdId());
        // commit writes synchronously, so the very next call already sees limit-ad-tracking on and
        // the id becomes null.
        app.getSharedPreferences("gms_advertising_id", 0).edit().putBoolean("limit_ad_tracking", true).commit();
        assertNull(proxy.getAdId());

        // what the implementation throws reaches the caller as it is
        AdIdJoiner failing = (AdIdJoiner) JoinerFactory.newJoinerProxyObject(loader, AdIdJoiner.class,
                new AdIdJoiner() {
                    @Override
                    public String getAdId() {
                        throw new IllegalStateException("no id");
                    }

                    @Override
                    public void destroy() {
                    }
                });
        // fail() runs only if getAdId returns normally; catching IllegalStateException itself
        // shows the proxy did not wrap it in another exception type.
        try {
            failing.getAdId();
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
