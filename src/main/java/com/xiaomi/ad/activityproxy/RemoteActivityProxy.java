/*
 * Forwards each lifecycle, input and window callback to a wrapped activity by reflection instead
 * of a direct call. Every method repeats the same three steps: load the activity's class by
 * canonical name through the supplied class loader, look up the public method with the matching
 * signature, and invoke it on the wrapped activity with the caller's arguments. Nothing is cached,
 * so each call pays for the class load and method lookup again. Failures such as
 * ClassNotFoundException, NoSuchMethodException or an InvocationTargetException wrapping an
 * exception thrown by the callee propagate to the caller.
 */
package com.xiaomi.ad.activityproxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Activity的代理包装类，实现ActivityLifecycle接口，主要是执行代理的方法
 */
public class RemoteActivityProxy implements ActivityLifecycle {
    private static final String TAG = "RemoteActivityWrapper";
    /**
     * Target of every forwarded call; set once in the constructor and never null.
     */
    private Activity activity;
    /**
     * Resolves the activity's class name; the class it returns must be one the activity is an
     * instance of, or Method.invoke throws IllegalArgumentException.
     */
    private ClassLoader classLoader;

    public RemoteActivityProxy(Activity activity, ClassLoader classLoader) throws IllegalArgumentException {
        // Null arguments are rejected here so the forwarding methods need no null checks of their
        // own.
        if (activity == null || classLoader == null) {
            throw new IllegalArgumentException("Find argument is null");
        }

        this.activity = activity;
        this.classLoader = classLoader;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) throws Exception {
        Class<?> impl = classLoader.loadClass(activity.getClass().getCanonicalName());
        // getMethod finds only public methods, so the loaded class must expose onCreate(Bundle) as
        // public; Activity declares it protected, so relying on the inherited one gives
        // NoSuchMethodException.
        Method method = impl.getMethod("onCreate", Bundle.class);
        method.invoke(activity, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) throws Exception {
        Class<?> impl = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method method = impl.getMethod("onSaveInstanceState", Bundle.class);
        method.invoke(activity, outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) throws Exception {
        Class<?> impl = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method method = impl.getMethod("onRestoreInstanceState", Bundle.class);
        method.invoke(activity, savedInstanceState);
    }

    @Override
    public void onStart() throws Exception {
        Class<?> impl = classLoader.loadClass(activity.getClass().getCanonicalName());
        // Same public-method rule as onCreate: onStart and the other no-argument lifecycle
        // callbacks below are protected in Activity and must be public in the loaded class.
        Method method = impl.getMethod("onStart");
        method.invoke(activity);
    }

    @Override
    public void onResume() throws Exception {
        Class<?> impl = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method method = impl.getMethod("onResume");
        method.invoke(activity);
    }

    @Override
    public void onPause() throws Exception {
        Class<?> impl = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method method = impl.getMethod("onPause");
        method.invoke(activity);
    }

    @Override
    public void onStop() throws Exception {
        Class<?> impl = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method method = impl.getMethod("onStop");
        method.invoke(activity);
    }

    @Override
    public void onDestroy() throws Exception {
        Class<?> impl = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method method = impl.getMethod("onDestroy");
        method.invoke(activity);
    }

    @Override
    public void onNewIntent(Intent intent) throws Exception {
        Class<?> impl = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method method = impl.getMethod("onNewIntent", Intent.class);
        method.invoke(activity, intent);
    }

    @Override
    public void onRestart() throws Exception {
        Class<?> impl = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method method = impl.getMethod("onRestart");
        method.invoke(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) throws Exception {
        Class<?> impl = classLoader.loadClass(activity.getClass().getCanonicalName());
        // Primitive int parameters are matched with Integer.TYPE, not Integer.class; invoke then
        // unboxes the autoboxed requestCode and resultCode.
        Method method = impl.getMethod("onActivityResult", Integer.TYPE, Integer.TYPE, Intent.class);
        method.invoke(activity, requestCode, resultCode, data);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) throws Exception {
        Class<?> impl = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method method = impl.getMethod("onTouchEvent", MotionEvent.class);
        Object ret = method.invoke(activity, event);
        // invoke returns the primitive boolean result boxed as a Boolean, which this cast unboxes.
        return (Boolean) ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) throws Exception {
        Class<?> impl = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method method = impl.getMethod("onKeyUp", Integer.TYPE, KeyEvent.class);
        Object ret = method.invoke(activity, keyCode, event);
        return (Boolean) ret;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) throws Exception {
        Class<?> impl = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method method = impl.getMethod("onWindowAttributesChanged", WindowManager.LayoutParams.class);
        method.invoke(activity, params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) throws Exception {
        Class<?> impl = classLoader.loadClass(activity.getClass().getCanonicalName());
        // boolean.class is the primitive type, so the lookup matches onWindowFocusChanged(boolean)
        // rather than a Boolean overload.
        Method method = impl.getMethod("onWindowFocusChanged", boolean.class);
        method.invoke(activity, hasFocus);
    }

    @Override
    public void onBackPressed() throws Exception {
        Class<?> impl = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method method = impl.getMethod("onBackPressed");
        method.invoke(activity);
    }

    @Override
    public void setProxy(Activity activity) throws Exception {
        // The class comes from the wrapped activity (this.activity), while the parameter is only
        // the argument passed to its setProxy.
        Class<?> impl = classLoader.loadClass(this.activity.getClass().getCanonicalName());
        Method method = impl.getMethod("setProxy", Activity.class);
        method.invoke(this.activity, activity);
    }

    @Override
    public void finish() throws Exception {
        Class<?> impl = classLoader.loadClass(activity.getClass().getCanonicalName());
        // finish is public on Activity, so getMethod also finds it when the loaded class inherits
        // it without overriding.
        Method method = impl.getMethod("finish");
        method.invoke(activity);
    }
}
