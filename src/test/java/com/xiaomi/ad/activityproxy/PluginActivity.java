/*
 * Gives tests an activity whose lifecycle, input and window callbacks only append a name to the
 * shared calls list, so a test can drive it through a proxy and then compare that list with the
 * expected calls in order. Entries carry the arguments that tell calls apart, such as the request
 * and result codes, the key code or the focus flag.
 */
package com.xiaomi.ad.activityproxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/** A plugin's activity with public lifecycle methods, as RemoteActivityProxy expects; it records each call. */
public class PluginActivity extends Activity {
    /**
     * Package-private so tests in this package read it directly; it is never cleared, so it holds
     * every call since construction, in call order, duplicates included.
     */
    final List<String> calls = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        calls.add("onCreate");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        calls.add("onSaveInstanceState");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        calls.add("onRestoreInstanceState");
    }

    @Override
    public void onStart() {
        calls.add("onStart");
    }

    @Override
    public void onResume() {
        calls.add("onResume");
    }

    @Override
    public void onPause() {
        calls.add("onPause");
    }

    @Override
    public void onStop() {
        calls.add("onStop");
    }

    @Override
    public void onDestroy() {
        calls.add("onDestroy");
    }

    @Override
    public void onNewIntent(Intent intent) {
        calls.add("onNewIntent");
    }

    @Override
    public void onRestart() {
        calls.add("onRestart");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: requestCode 1 and resultCode -1 record "onActivityResult 1 -1".
        calls.add("onActivityResult " + requestCode + " " + resultCode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        calls.add("onTouchEvent");
        // Returning true reports the touch as handled to whoever forwarded it.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        calls.add("onKeyUp " + keyCode);
        return true;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        calls.add("onWindowAttributesChanged");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        calls.add("onWindowFocusChanged " + hasFocus);
    }

    @Override
    public void onBackPressed() {
        calls.add("onBackPressed");
    }

    /**
     * Not an override of Activity; it takes the activity acting for this one and only records that
     * it was called.
     */
    public void setProxy(Activity activity) {
        calls.add("setProxy");
    }

    /**
     * Records the call without running Activity's own finish logic.
     */
    @Override
    public void finish() {
        calls.add("finish");
    }
}
