/*
 * Builds JSON with device, application and user info for a stored Context through
 * ClientInfoHelper, and adds an "os" field to the device info.
 */
package com.xiaomi.ad.tracking.clientinfo;

import android.content.Context;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.clientInfo.ClientInfoHelper;

import org.json.JSONObject;

public class ClientInfoProvider {

    private static final String TAG = "MimoClientInfo";
    private Context context;

    public ClientInfoProvider(Context context) {
        this.context = context;
    }

    public JSONObject buildDeviceInfo() {
        // If the helper throws or returns null, the exception is logged and null is returned.
        JSONObject jsonObject = null;
        try {
            jsonObject = ClientInfoHelper.buildDeviceInfo(context);
            jsonObject.put("os", "android");
        } catch (Exception e) {
            Logger.error(TAG, "buildDeviceInfo exception:", e);
        }
        return jsonObject;
    }

    public JSONObject getAppInfo() {
        return ClientInfoHelper.buildApplicationInfo(context);
    }


    /**
     * This delegates to buildUserInfo with no exception handling, unlike buildDeviceInfo.
     */
    public JSONObject getNetworkInfo() {
        return ClientInfoHelper.buildUserInfo(context);
    }

}
