/*
 * Collects ad identifiers and a target activity class name through chained setters, then builds an
 * explicit Intent that carries the non-empty identifiers in a nested Bundle.
 */
package com.xiaomi.ad.activityproxy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class ProxyIntentBuilder {
    public static final String PROXY_ACTIVITY = "com.miui.zeus.mimo.sdk.activityProxy.ProxyActivity";
    public static final String FULL_SCREEN_PROXY_ACTIVITY = "com.miui.zeus.mimo.sdk.activityProxy.FullScreenProxyActivity";

    private String type;
    private String tagId;
    private String adUuid;
    private String targetClassName;

    /**
     * Only non-empty values are stored, so a receiver sees a missing key rather than an empty
     * string; targetClassName must be set first, because setClassName pairs it with the given
     * context's package.
     */
    public Intent buildIntent(Context context) {
        Bundle extra = new Bundle();
        if (!TextUtils.isEmpty(tagId)) extra.putString("tagId", tagId);
        if (!TextUtils.isEmpty(adUuid)) extra.putString("adUuid", adUuid);
        if (!TextUtils.isEmpty(type)) extra.putString("type", type);
        Intent intent = new Intent();
        intent.setClassName(context, targetClassName);
        // All identifiers sit under the single extra "data", so the receiver reads them back with
        // getBundleExtra("data").
        intent.putExtra("data", extra);
        // Android requires this flag to start an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public ProxyIntentBuilder setType(String type) {
        this.type = type;
        return this;
    }

    public ProxyIntentBuilder setTagId(String tagId) {
        this.tagId = tagId;
        return this;
    }

    public ProxyIntentBuilder setAdUuid(String adUuid) {
        this.adUuid = adUuid;
        return this;
    }

    public ProxyIntentBuilder setTargetClassName(String targetClassName) {
        this.targetClassName = targetClassName;
        return this;
    }
}
