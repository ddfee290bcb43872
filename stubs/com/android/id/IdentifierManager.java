/*
 * Stand-in for MIUI's device identifier service, which exists only on MIUI devices:
 * the advertising id (AAID) is a random one made per install and kept in the app's preferences.
 */
package com.android.id;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class IdentifierManager {
    private static final String PREFS_NAME = "miui_identifier";
    private static final String KEY_AAID = "aaid";

    private IdentifierManager() {
    }

    public static String getAAID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String aaid = prefs.getString(KEY_AAID, null);
        if (aaid == null) {
            aaid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_AAID, aaid).apply();
        }
        return aaid;
    }
}
