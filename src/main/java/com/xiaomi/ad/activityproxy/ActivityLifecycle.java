/*
 * Declares the callbacks, with the same signatures as Activity's own, through which a host
 * activity hands its lifecycle, input and window events to an implementation that takes them over;
 * every method declares Exception, so the caller must handle failures of each forwarded call.
 */
package com.xiaomi.ad.activityproxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * AdSDK接管activity的生命周期接口，与Activity的回调方法相同
 * wrapper为Activity的Proxy,实现该接口即可实现AdSDK接管activity的生命周期
 */
public interface ActivityLifecycle {
    void onCreate(Bundle savedInstanceState) throws Exception;

    void onSaveInstanceState(Bundle outState) throws Exception;

    void onRestoreInstanceState(Bundle savedInstanceState) throws Exception;

    void onStart() throws Exception;

    void onResume() throws Exception;

    void onPause() throws Exception;

    void onStop() throws Exception;

    void onDestroy() throws Exception;

    void onNewIntent(Intent intent) throws Exception;

    void onRestart() throws Exception;

    void onActivityResult(int requestCode, int resultCode, Intent data) throws  Exception;

    /**
     * Returns whether the implementation consumed the touch event, as Activity.onTouchEvent does.
     */
    boolean onTouchEvent(MotionEvent event) throws Exception;

    boolean onKeyUp(int keyCode, KeyEvent event) throws Exception;

    void onWindowAttributesChanged(WindowManager.LayoutParams params) throws Exception;

    void onWindowFocusChanged(boolean hasFocus) throws Exception;

    void onBackPressed() throws Exception;

    /**
     * Hands an Activity to the implementation; in RemoteActivityProxy this argument is passed on,
     * while the call goes to the wrapped activity.
     */
    void setProxy(Activity activity) throws Exception;

    void finish() throws Exception;
}
