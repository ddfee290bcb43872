/*
 * Stand-in for the ad plugin's implementation of AdIdJoiner, which JoinerFactory finds by name:
 * the ad id is the device's advertising id, and none after destroy().
 */
package com.xiaomi.ad.joiner;

import com.miui.zeus.utils.clientInfo.utils.AdvertisingIdHelper;

public class AdIdJoinerImpl implements AdIdJoiner {
    private boolean destroyed;

    @Override
    public String getAdId() {
        return destroyed ? null : AdvertisingIdHelper.getInstance().getAdvertisingId();
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
