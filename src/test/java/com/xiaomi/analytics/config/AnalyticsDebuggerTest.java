/*
 * Checks that AnalyticsDebugger switches DebugSettings.debugOn and its own stagingOn flag from
 * broadcasts only while its receiver is registered, and that ModuleVersions stores SDK and
 * per-module versions in shared preferences and reads them back.
 */
package com.xiaomi.analytics.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.ad.tracking.ModuleVersions;
import com.xiaomi.analytics.config.util.DebugSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsDebuggerTest {

    /**
     * Broadcasts are delivered on the main looper, so idling it runs the receiver before the
     * caller asserts; the action is appended to the com.xiaomi.analytics.intent. prefix.
     */
    private void send(Application app, String action) {
        app.sendBroadcast(new Intent("com.xiaomi.analytics.intent." + action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void debugAndStagingBroadcastsSwitchTheSettingsOnlyWhileRegistered() {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsDebugger debugger = AnalyticsDebugger.getInstance(app);
        debugger.register();
        send(app, "DEBUG_ON");
        send(app, "STAGING_ON");
        assertTrue(DebugSettings.debugOn);
        assertTrue(AnalyticsDebugger.stagingOn);
        send(app, "DEBUG_OFF");
        send(app, "STAGING_OFF");
        assertFalse(DebugSettings.debugOn);
        assertFalse(AnalyticsDebugger.stagingOn);

        // Once unregistered, the ON broadcasts must leave both static flags false.
        debugger.unregister();
        send(app, "DEBUG_ON");
        send(app, "STAGING_ON");
        assertFalse(DebugSettings.debugOn);
        assertFalse(AnalyticsDebugger.stagingOn);
    }

    @Test
    public void moduleVersionsRoundTripThroughPreferences() {
        Application app = RuntimeEnvironment.getApplication();
        // -1 is returned when no version has been stored yet.
        assertEquals(-1, ModuleVersions.getSdkVersion(app));
        assertEquals(-1, ModuleVersions.getModuleVersion(app, "ad plugin"));
        ModuleVersions.setSdkVersion(app, 7);
        ModuleVersions.setModuleVersion(app, "ad plugin", 3);
        assertEquals(7, ModuleVersions.getSdkVersion(app));
        assertEquals(3, ModuleVersions.getModuleVersion(app, "ad plugin"));
        // Versions are kept per module name, so a different name still reads -1.
        assertEquals(-1, ModuleVersions.getModuleVersion(app, "other"));
        // The space in the module name becomes an underscore in the key: "ad plugin" is stored as
        // ad_plugin_module_version in _miad_sdk_module_versions.
        assertEquals(3, app.getSharedPreferences("_miad_sdk_module_versions", 0).getInt("ad_plugin_module_version", 0));
    }
}
