/*
 * Stores integer versions for the SDK and for named modules in one private SharedPreferences file.
 * Reads return -1 when a value is absent or on any exception. Writes use apply, so they are saved
 * asynchronously, and write failures are swallowed.
 */
package com.xiaomi.ad.tracking;

import android.content.Context;

import com.miui.zeus.utils.StringUtils;

public class ModuleVersions {
    private static final String prefsName = "_miad_sdk_module_versions";
    private static final String sdkVersionKey = "sdk_version";
    private static final String moduleVersionSuffix = "module_version";
    /**
     * This is returned both for unset keys and for failed reads, so a caller cannot tell the two
     * cases apart.
     */
    private static final int defaultVersion = -1;


    public static int getSdkVersion(Context context) {
        try {
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(sdkVersionKey, defaultVersion);
        } catch (Exception ignored) {
        }
        return defaultVersion;
    }

    /**
     * Exceptions, for example from a null context, are caught, so a failed write gives no signal.
     */
    public static void setSdkVersion(Context context, int sdkVersion) {
        try {
            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                    .putInt(sdkVersionKey, sdkVersion)
                    .apply();
        } catch (Exception ignored) {
        }
    }

    public static int getModuleVersion(Context context, String moduleName) {
        try {
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(moduleVersionKey(moduleName), defaultVersion);
        } catch (Exception ignored) {
        }
        return defaultVersion;
    }

    public static void setModuleVersion(Context context, String moduleName, int version) {
        try {
            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                    .putInt(moduleVersionKey(moduleName), version)
                    .apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * The key is StringUtils.toKey of the name followed by "module_version". Two names that give
     * the same toKey result share one stored version.
     */
    private static String moduleVersionKey(String moduleName) {
        return StringUtils.toKey(moduleName) + moduleVersionSuffix;
    }
}
