/*
 * Checks the JSON that ClientInfoHelper builds: the device, user and application sections, and how
 * the user section trades device ids for the Google advertising id (gaid) by region and consent.
 * Robolectric supplies the device; setUp binds AppContext to the test application and stores a
 * known ANDROID_ID so its hashed value can be compared.
 */
package com.xiaomi.ad.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.HashUtils;
import com.miui.zeus.utils.clientInfo.ClientInfoHelper;
import com.miui.zeus.utils.clientInfo.utils.AdvertisingIdHelper;
import com.xiaomi.ad.tracking.clientinfo.ClientInfoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class ClientInfoTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // A fixed ANDROID_ID makes the expected androidId exactly HashUtils.hash("android-id-1").
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
    }

    @Test
    public void domesticClientInfoHoldsDeviceUserAndApplicationInfo() throws Exception {
        JSONObject info = ClientInfoHelper.buildClientInfo(app);

        JSONObject device = info.getJSONObject(ClientInfoHelper.KEY_DEVICE_INFO);
        // The cast truncates the float density, e.g. 1.5 gives 1, so screenDensity must hold the
        // whole part only.
        int density = (int) app.getResources().getDisplayMetrics().density;
        assertEquals(density, device.getInt("screenDensity"));
        assertTrue(device.getInt("screenWidth") > 0);
        // A portrait screen is expected: height at least the width.
        assertTrue(device.getInt("screenHeight") >= device.getInt("screenWidth"));
        assertEquals(Build.MODEL, device.getString("model"));
        assertEquals(Build.VERSION.RELEASE, device.getString("androidVersion"));
        assertFalse(device.getBoolean("isInter"));
        assertEquals("android", device.getString("os"));

        JSONObject user = info.getJSONObject(ClientInfoHelper.KEY_USER_INFO);
        assertEquals(java.util.Locale.getDefault().toString(), user.getString("locale"));
        assertTrue(user.has("connectionType"));
        assertTrue(user.getString("triggerId").length() > 0);
        assertEquals(HashUtils.hash("android-id-1"), user.getString("androidId"));
        // In the default domestic case the MIUI aaid is sent and no gaid is.
        assertTrue(user.getString("aaid").length() > 0);
        assertFalse(user.has("gaid"));

        JSONObject application = info.getJSONObject(ClientInfoHelper.KEY_APPLICATION_INFO);
        assertEquals(app.getPackageName(), application.getString("packageName"));
        assertEquals("android", application.getString("platform"));

        // ClientInfoProvider builds the same sections and must agree with the helper on these
        // fields.
        ClientInfoProvider provider = new ClientInfoProvider(app);
        assertEquals(app.getPackageName(), provider.getAppInfo().getString("packageName"));
        assertTrue(provider.getNetworkInfo().has("connectionType"));
        assertEquals("android", provider.buildDeviceInfo().getString("os"));
    }

    @Test
    public void euAndInternationalBuildsSendTheGaidInsteadOfDeviceIds() throws Exception {
        // Read before the region changes; every later gaid must equal this same id.
        String gaid = AdvertisingIdHelper.getInstance().getAdvertisingId();
        // With region DE and no consent given, the user section carries neither gaid nor
        // androidId.
        ShadowSystemProperties.override("ro.miui.region", "DE");
        JSONObject user = ClientInfoHelper.buildUserInfo(app);
        assertFalse(user.has("gaid"));
        assertFalse(user.has("androidId"));

        // Setting personalized_ad_enabled to 1 gives consent, after which the gaid is sent.
        Settings.Global.putInt(app.getContentResolver(), "personalized_ad_enabled", 1);
        assertEquals(gaid, ClientInfoHelper.buildUserInfo(app).getString("gaid"));

        // The consent setting above still holds here; region CN with a mod_device of
        // "device_global" counts as international, so gaid is sent, androidId is not, and isInter
        // is true.
        ShadowSystemProperties.override("ro.miui.region", "CN");
        ShadowSystemProperties.override("ro.product.mod_device", "device_global");
        user = ClientInfoHelper.buildUserInfo(app);
        assertEquals(gaid, user.getString("gaid"));
        assertFalse(user.has("androidId"));
        assertTrue(ClientInfoHelper.buildDeviceInfo(app).getBoolean("isInter"));
    }
}
