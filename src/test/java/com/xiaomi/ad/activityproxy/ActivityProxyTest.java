/*
 * Checks the intent ProxyIntentBuilder builds, and that RemoteActivityProxy forwards each
 * lifecycle, input, window and finishing call to the PluginActivity it wraps. PluginActivity
 * records every call it receives as a string. The expected list fixes both which calls arrive and
 * their order, plus the argument values for calls that take any.
 */
package com.xiaomi.ad.activityproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActivityProxyTest {

    @Test
    public void proxyIntentTargetsTheClassWithItsData() {
        Application app = RuntimeEnvironment.getApplication();
        // tagId and adUuid go into the data bundle while the empty type is left out.
        // FLAG_ACTIVITY_NEW_TASK is required, since starting an activity from an application
        // context needs it.
        Intent intent = new ProxyIntentBuilder().setTargetClassName(ProxyIntentBuilder.PROXY_ACTIVITY)
                .setTagId("tag-1").setAdUuid("uuid-1").setType("").buildIntent(app);
        assertEquals(ProxyIntentBuilder.PROXY_ACTIVITY, intent.getComponent().getClassName());
        assertEquals(app.getPackageName(), intent.getComponent().getPackageName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Bundle data = intent.getBundleExtra("data");
        assertEquals("tag-1", data.getString("tagId"));
        assertEquals("uuid-1", data.getString("adUuid"));
        assertFalse(data.containsKey("type"));
    }

    @Test
    public void eachLifecycleCallReachesThePluginActivity() throws Exception {
        PluginActivity activity = new PluginActivity();
        RemoteActivityProxy proxy = new RemoteActivityProxy(activity, getClass().getClassLoader());
        proxy.onCreate(null);
        proxy.onSaveInstanceState(new Bundle());
        proxy.onRestoreInstanceState(new Bundle());
        proxy.onStart();
        proxy.onResume();
        proxy.onPause();
        proxy.onStop();
        proxy.onDestroy();
        proxy.onNewIntent(new Intent());
        proxy.onRestart();
        proxy.onActivityResult(1, Activity.RESULT_OK, null);
        // The proxy must report both the touch and the back key as handled.
        assertTrue(proxy.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        assertTrue(proxy.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        proxy.onWindowAttributesChanged(new WindowManager.LayoutParams());
        proxy.onWindowFocusChanged(true);
        proxy.onBackPressed();
        proxy.setProxy(new Activity());
        proxy.finish();
        // onActivityResult records -1, the value of RESULT_OK, and onKeyUp records 4, the value of
        // KEYCODE_BACK.
        assertEquals(Arrays.asList("onCreate", "onSaveInstanceState", "onRestoreInstanceState", "onStart", "onResume",
                "onPause", "onStop", "onDestroy", "onNewIntent", "onRestart", "onActivityResult 1 -1", "onTouchEvent",
                "onKeyUp 4", "onWindowAttributesChanged", "onWindowFocusChanged true", "onBackPressed", "setProxy",
                "finish"), activity.calls);
    }
}
