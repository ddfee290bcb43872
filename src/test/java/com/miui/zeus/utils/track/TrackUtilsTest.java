/*
 * Checks the events TrackUtils sends, read back through Broadcasts as JSON objects with configKey,
 * appId, idType, event, adMonitor and params. The tests cover one event per url with the monitor
 * urls attached, which appId a config key or package leads to, and that empty input sends nothing.
 * They also check that trackAction sends in the background, and that after ro.product.mod_device
 * is overridden it sends only once upload_log_pref is set, switching idType to TYPE_GUID. setUp
 * hands the test application to AppContext before each test.
 */
package com.miui.zeus.utils.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.miui.zeus.testing.Broadcasts;
import com.miui.zeus.utils.AppContext;
import com.xiaomi.analytics.Actions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackUtilsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
    }

    @Test
    public void trackAllEventsSendsOneEventPerUrlWithTheMonitorUrls() throws Exception {
        // Two urls give two events, in order, each with its url under KEY_EX and the event name
        // under KEY_E.
        TrackUtils.trackAllEvents(AdEventType.IMPRESS, new String[]{"http://a/1", "http://a/2"}, "key_impress",
                Collections.singleton("http://monitor/1"));

        List<JSONObject> events = Broadcasts.events();
        assertEquals(2, events.size());
        for (int i = 0; i < 2; i++) {
            JSONObject event = events.get(i);
            assertEquals("key_impress", event.getString("configKey"));
            assertEquals(app.getPackageName(), event.getString("appId"));
            assertEquals("TYPE_DEFAULT", event.getString("idType"));
            assertEquals("IMPRESS", event.getString("event"));
            // The set of monitor urls becomes the adMonitor array.
            assertEquals("http://monitor/1", event.getJSONArray("adMonitor").getString(0));
            JSONObject params = event.getJSONObject("params");
            assertEquals("http://a/" + (i + 1), params.getString(TrackKeys.KEY_EX));
            assertEquals("IMPRESS", params.getString(TrackKeys.KEY_E));
            assertTrue(params.has(TrackKeys.KEY_N));
        }
    }

    @Test
    public void mimoSdkConfigKeyGoesUnderTheSdkAppIdAndEmptyInputSendsNothing() throws Exception {
        // An empty url, an empty config key and an empty url array must each send nothing.
        TrackUtils.trackEvent(AdEventType.CLICK, "", "mimosdk_click", null);
        TrackUtils.trackEventInPackage(AdEventType.CLICK, "http://c", "", "pkg", null);
        TrackUtils.trackAllEvents(AdEventType.CLICK, new String[0], "mimosdk_click", null);
        assertEquals(0, Broadcasts.events().size());

        // The mimosdk_click key sends under TrackKeys.PACKAGE_MIMO_SDK instead of the given
        // package. A null monitor set gives an empty adMonitor array.
        TrackUtils.trackEventInPackage(AdEventType.CLICK, "http://c", "mimosdk_click", "com.other", null);
        JSONObject event = Broadcasts.events().get(0);
        assertEquals(TrackKeys.PACKAGE_MIMO_SDK, event.getString("appId"));
        assertEquals(0, event.getJSONArray("adMonitor").length());
    }

    @Test
    public void trackParamsAndTrackWithPackageCarryTheirParams() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put(TrackKeys.KEY_E, "LOAD");
        params.put("x", "1");
        TrackUtils.trackParams("key_params", "com.app", params);
        // An empty params map sends nothing, so only two events arrive in all.
        TrackUtils.trackParams("key_params", "com.app", new HashMap<String, String>());
        TrackUtils.trackWithPackage(Actions.newCustomAction().addParam("y", 2), "key_custom");

        List<JSONObject> events = Broadcasts.events();
        assertEquals(2, events.size());
        assertEquals("com.app", events.get(0).getString("appId"));
        // The KEY_E param becomes the event name, and the other params are kept as given.
        assertEquals("LOAD", events.get(0).getString("event"));
        assertEquals("1", events.get(0).getJSONObject("params").getString("x"));
        // trackWithPackage sends under the app's own package.
        assertEquals(app.getPackageName(), events.get(1).getString("appId"));
        assertEquals(2, events.get(1).getJSONObject("params").getInt("y"));
    }

    @Test
    public void trackActionRunsInTheBackgroundAndNeedsConsentInGuidMode() throws Exception {
        TrackUtils.trackAction("key_action", Actions.newCustomAction().addParam("k", "v"));
        // await is needed because trackAction sends off the calling thread. Without a package the
        // appId is PACKAGE_SYSTEM_AD, with the default id type.
        JSONObject event = Broadcasts.await(1).get(0);
        assertEquals(TrackKeys.PACKAGE_SYSTEM_AD, event.getString("appId"));
        assertEquals("TYPE_DEFAULT", event.getString("idType"));

        // After this override, an action sent while upload_log_pref is unset must not add an
        // event.
        ShadowSystemProperties.override("ro.product.mod_device", "device_global");
        TrackUtils.trackAction("key_action", Actions.newCustomAction());
        assertEquals(1, Broadcasts.events().size());

        // With the setting on, the action is sent and carries TYPE_GUID.
        Settings.Secure.putInt(app.getContentResolver(), "upload_log_pref", 1);
        TrackUtils.trackAction("key_action", Actions.newCustomAction());
        assertEquals("TYPE_GUID", Broadcasts.await(2).get(1).getString("idType"));
    }
}
