package com.miui.zeus.utils.clientInfo.utils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.AppContext;

/**
 * The Google advertising id (GAID), from Play services.
 */
public final class AdvertisingIdHelper {
    private static final String TAG = "AdvertisingIdHelper";
    private static final AdvertisingIdHelper INSTANCE = new AdvertisingIdHelper();

    private AdvertisingIdHelper() {
    }

    public static AdvertisingIdHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @return the GAID, or null when the user limits ad tracking or Play services can't tell.
     */
    public String getAdvertisingId() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.getContext());
            return info.isLimitAdTrackingEnabled() ? null : info.getId();
        } catch (Exception e) {
            Logger.error(TAG, "getAdvertisingId exception", e);
        }
        return null;
    }
}
