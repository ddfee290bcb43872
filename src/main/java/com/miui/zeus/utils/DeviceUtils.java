/*
 * Answers device questions from system properties, global and secure settings, and the
 * advertising-id helper. Each boolean check treats a missing value as the negative answer, so an
 * unset setting reads as 0 and gives false.
 */
package com.miui.zeus.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.id.IdentifierManager;
import com.miui.zeus.utils.android.AndroidUtils;
import com.miui.zeus.utils.android.SystemPropUtils;
import com.miui.zeus.utils.clientInfo.utils.AdvertisingIdHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Facts of the MIUI device, from system properties and settings.
 */
public final class DeviceUtils {
    private static final String KEY_MOD_DEVICE = "ro.product.mod_device";
    private static final String GLOBAL_SUFFIX = "_global";
    private static final String KEY_BUILD_CHANNEL = "ro.miui.build.channel";
    private static final String KEY_PERSONALIZED_AD = "personalized_ad_enabled";
    private static final String KEY_UPLOAD_LOG = "upload_log_pref";

    // EU and EEA countries
    private static final Set<String> EU_REGIONS = new HashSet<String>(Arrays.asList(
            "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR", "HU",
            "IE", "IS", "IT", "LI", "LT", "LU", "LV", "MT", "NL", "NO", "PL", "PT", "RO", "SE", "SI", "SK"));

    private DeviceUtils() {
    }

    public static boolean isInternational() {
        String modDevice = SystemPropUtils.get(KEY_MOD_DEVICE);
        // True only for a value ending in "_global"; an unset or empty property comes back null
        // from SystemPropUtils and gives false.
        return modDevice != null && modDevice.endsWith(GLOBAL_SUFFIX);
    }

    public static String getBuildChannel() {
        // An empty string, not null, when the property is unset.
        return SystemPropUtils.get(KEY_BUILD_CHANNEL, "");
    }

    public static boolean isEuRegion() {
        String region = AndroidUtils.getRegion();
        // Upper-casing with Locale.US makes the match case-insensitive, so "de" matches "DE"; a
        // null or empty region gives false.
        return !TextUtils.isEmpty(region) && EU_REGIONS.contains(region.toUpperCase(Locale.US));
    }

    public static boolean isPersonalizedAdEnabled(Context context) {
        // The setting defaults to 0 when absent, so personalised ads count as off unless it is
        // non-zero.
        return Settings.Global.getInt(context.getContentResolver(), KEY_PERSONALIZED_AD, 0) != 0;
    }

    public static boolean isGaidEnabled(Context context) {
        // The context is unused; true only when the helper returns a non-empty id, which it does
        // not when ad tracking is limited or the lookup throws.
        return !TextUtils.isEmpty(AdvertisingIdHelper.getInstance().getAdvertisingId());
    }

    public static boolean isGuidMode() {
        // Gives the same answer as isInternational.
        return isInternational();
    }

    public static boolean isTrackEnabled(Context context) {
        // A secure setting with a default of 0, so unset means off.
        return Settings.Secure.getInt(context.getContentResolver(), KEY_UPLOAD_LOG, 0) != 0;
    }

    public static String getAaid(Context context) {
        return IdentifierManager.getAAID(context);
    }
}
