/*
 * An ad request that is sent as a JSON string of its placement id and ad count, built by toString.
 */
package com.xiaomi.ad.common.api;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequest {
    private static final String KEY_UP_ID = "upId";
    private static final String KEY_AD_COUNT = "adCount";

    public String upId;
    public int adCount;

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // A null upId removes the key, so the output holds only adCount; upId "a" with adCount
            // 2 gives {"upId":"a","adCount":2}.
            json.put(KEY_UP_ID, upId);
            json.put(KEY_AD_COUNT, adCount);
        } catch (JSONException e) {
            // the keys are never null
        }
        return json.toString();
    }
}
