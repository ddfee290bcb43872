/*
 * Builds the JSON sections that describe the device, the user and network, and an application.
 * buildClientInfo nests the three under deviceInfo, userInfo and applicationInfo. Each section
 * builder catches its own exceptions and returns the keys it filled before the failure, so a
 * failing getter shortens a section rather than failing the request. Which identifiers go into
 * userInfo depends on the region checks in buildUserInfo.
 */
package com.miui.zeus.utils.clientInfo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.DeviceUtils;
import com.miui.zeus.utils.NonceUtils;
import com.miui.zeus.utils.android.AndroidUtils;
import com.miui.zeus.utils.clientInfo.utils.AdvertisingIdHelper;
import com.miui.zeus.utils.network.NetworkUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClientInfoHelper {
    private static final String TAG = "ClientInfoHelper";

    /******** deviceInfo ********/
    private static final String KEY_SCREEN_WIDTH = "screenWidth";
    private static final String KEY_SCREEN_HEIGHT = "screenHeight";
    private static final String KEY_SCREEN_DENSITY = "screenDensity";
    private static final String KEY_MODEL = "model";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_ANDROID_VERSION = "androidVersion";
    private static final String KEY_MIUI_VERSION = "miuiVersion";
    private static final String KEY_MIUI_VERSION_NAME = "miuiVersionName";
    private static final String KEY_BC = "bc";
    private static final String KEY_MAKE = "make";
    private static final String KEY_IS_INTER = "isInter";
    private static final String KEY_OS = "os";

    /******** userInfo ********/
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_CUSTOMIZATION = "customization";
    private static final String KEY_UA = "ua";
    private static final String KEY_SERVICE_PROVIDER = "serviceProvider";
    private static final String KEY_CONNECTION_TYPE = "connectionType";
    private static final String KEY_NETWORK_TYPE = "networkType";
    private static final String KEY_IP = "ip";
    private static final String KEY_TRIGGER_ID = "triggerId";

    private static final String KEY_GAID = "gaid";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_ANDROID_ID = "androidId";
    private static final String KEY_MAC = "mac";
    private static final String KEY_AAID = "aaid";

    /******** applicationInfo ********/
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_VERSION = "version";


    // parent keys
    public static final String KEY_CLIENT_INFO = "clientInfo";
    public static final String KEY_DEVICE_INFO = "deviceInfo";
    public static final String KEY_USER_INFO = "userInfo";
    public static final String KEY_APPLICATION_INFO = "applicationInfo";
    public static final String KEY_CONTEXT = "context";
    public static final String KEY_AD_SDK_INFO = "adSdkInfo";
    public static final String KEY_IMP_REQUESTS = "impRequests";

    public static final String KEY_PLN = "pln";
    public static final String KEY_PLV = "plv";
    public static final String KEY_SV = "sv";
    public static final String KEY_JAV = "jav";

    private static final String KEY_ANDROID = "android";

    private ClientInfoHelper() {
    }

    /**
     * Puts keys in the order written; if a getter throws, the keys before it stay and the rest are
     * missing. Never returns null.
     */
    public static JSONObject buildDeviceInfo(Context context) {
        JSONObject deviceJO = new JSONObject();
        try {
            deviceJO.put(KEY_SCREEN_WIDTH, AndroidUtils.getScreenMinSize(context));
            deviceJO.put(KEY_SCREEN_HEIGHT, AndroidUtils.getScreenMaxSize(context));
            // The density is cast to int, so 2.75 is sent as 2.
            deviceJO.put(KEY_SCREEN_DENSITY, (int) AndroidUtils.getDeviceDensity(context));
            deviceJO.put(KEY_MODEL, Build.MODEL);
            deviceJO.put(KEY_DEVICE, Build.DEVICE);
            deviceJO.put(KEY_ANDROID_VERSION, AndroidUtils.getOsVersion(context));
            deviceJO.put(KEY_MIUI_VERSION, AndroidUtils.getBuildIncremental());
            deviceJO.put(KEY_MIUI_VERSION_NAME, AndroidUtils.getMiuiVersionName());
            deviceJO.put(KEY_BC, DeviceUtils.getBuildChannel());
            // Locale.US keeps the lowercasing independent of the device locale, for example from
            // Turkish dotted and dotless i rules.
            deviceJO.put(KEY_MAKE, Build.MANUFACTURER.toLowerCase(Locale.US));
            deviceJO.put(KEY_IS_INTER, DeviceUtils.isInternational());
            // KEY_ANDROID is used as a value here, so "os" is always the literal "android".
            deviceJO.put(KEY_OS, KEY_ANDROID);
        } catch (Exception e) {
            Logger.error(TAG, "buildDeviceInfo exception", e);
        }
        return deviceJO;
    }

    /**
     * A new triggerId is requested from NonceUtils on every call. As in buildDeviceInfo, an
     * exception leaves the keys added before it.
     */
    public static JSONObject buildUserInfo(Context context) {
        JSONObject userJO = new JSONObject();
        try {
            userJO.put(KEY_LOCALE, AndroidUtils.getLocaleString());
            userJO.put(KEY_LANGUAGE, AndroidUtils.getSystemLanguage());
            userJO.put(KEY_COUNTRY, AndroidUtils.getRegion());
            userJO.put(KEY_CUSTOMIZATION, AndroidUtils.getCarrierName());
            userJO.put(KEY_NETWORK_TYPE, NetworkUtils.getRawNetworkType(context));
            userJO.put(KEY_CONNECTION_TYPE, NetworkUtils.getNetworkTypeName(context));
            userJO.put(KEY_UA, AndroidUtils.getUserAgent());
            userJO.put(KEY_SERVICE_PROVIDER, AndroidUtils.getMccMnc(context));
            userJO.put(KEY_TRIGGER_ID, NonceUtils.generate());

            // The EU check comes first: an EU device without personalized ads sends no gaid at
            // all, even if it is also international. Only devices that are neither EU nor
            // international get the hashed IMEI, hashed MAC, aaid, hashed Android ID and local IP.
            if (DeviceUtils.isEuRegion()) {
                Logger.info(TAG, "Is in EU region");
                if (DeviceUtils.isPersonalizedAdEnabled(context)) {
                    Logger.info(TAG, "Open personalizedAdEnabled");
                    userJO.put(KEY_GAID, AdvertisingIdHelper.getInstance().getAdvertisingId());
                }
            } else if (DeviceUtils.isInternational()) {
                userJO.put(KEY_GAID, AdvertisingIdHelper.getInstance().getAdvertisingId());
            } else {
                userJO.put(KEY_IMEI, AndroidUtils.getHashedImei(context));
                userJO.put(KEY_MAC, AndroidUtils.getHashedMac(context));
                userJO.put(KEY_AAID, DeviceUtils.getAaid(context));
                userJO.put(KEY_ANDROID_ID, AndroidUtils.getHashedAndroidId(context));
                userJO.put(KEY_IP, NetworkUtils.getLocalIpAddress());
            }

        } catch (Exception e) {
            Logger.error(TAG, "buildCommonUserInfo exception", e);
        }
        return userJO;
    }

    public static JSONObject buildApplicationInfo(Context context) {
        // A null context gives null; otherwise the app's own package name is used.
        return context == null ? null : buildApplicationInfo(context, context.getPackageName());
    }

    public static JSONObject buildApplicationInfo(Context context, String pkgName) {
        // Returns null, not an empty object, for a null context or an empty package name;
        // "platform" holds the boolean from isMiui.
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return null;
        }

        JSONObject appJO = new JSONObject();
        try {
            appJO.put(KEY_PLATFORM, AndroidUtils.isMiui());
            appJO.put(KEY_PACKAGE_NAME, pkgName);
            appJO.put(KEY_VERSION, AndroidUtils.getVersionCode(context, pkgName));
        } catch (Exception e) {
            Logger.error(TAG, "buildCommonApplicationInfo exception", e);
        }
        return appJO;
    }

    /**
     * org.json's put removes the key when the value is null, so with a null context
     * applicationInfo is left out. Only these outer puts can throw JSONException; the section
     * builders catch their own errors.
     */
    public static JSONObject buildClientInfo(Context context) throws JSONException {
        JSONObject clientInfoJO = new JSONObject();
        clientInfoJO.put(KEY_DEVICE_INFO, buildDeviceInfo(context));
        clientInfoJO.put(KEY_USER_INFO, buildUserInfo(context));
        clientInfoJO.put(KEY_APPLICATION_INFO, buildApplicationInfo(context));
        return clientInfoJO;
    }

}
