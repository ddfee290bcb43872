/*
 * Looks up the named private SharedPreferences through AppContext on every call, so
 * AppContext.init must run first. Writes use apply, which updates memory at once and saves to disk
 * in the background, so a read right after a put sees the new value.
 */
package com.miui.zeus.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SharedPreferences of the given name, in the application context.
 */
public class PrefStore {
    private final String name;

    public PrefStore(String name) {
        this.name = name;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
