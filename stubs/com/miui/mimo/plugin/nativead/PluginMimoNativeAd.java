/*
 * Stand-in for the ad plugin's banner ad, whose ads come from the ad server in a real host:
 * for each ad of the request it builds a plain view naming the ad, and answers the listener
 * (a failure for an empty upId; an impression when a view is shown, a click when it is clicked).
 */
package com.miui.mimo.plugin.nativead;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.utils.AppContext;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.api.IPluginMimoNativeAdListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PluginMimoNativeAd implements IPluginMimoNativeAd {
    private String upId;
    private IPluginMimoNativeAdListener listener;
    private final List<View> views = new ArrayList<View>();

    @Override
    public void init(String upId, String appId, IPluginMimoNativeAdListener listener) {
        this.upId = upId;
        this.listener = listener;
    }

    @Override
    public void load(String request) throws Exception {
        JSONObject json = new JSONObject(request);
        String requestUpId = json.optString("upId", upId);
        int count = json.optInt("adCount", 1);
        if (TextUtils.isEmpty(requestUpId) || count <= 0) {
            listener.onAdLoadFailed();
            return;
        }
        for (int i = 0; i < count; i++) {
            views.add(buildView(requestUpId + "#" + i));
        }
        listener.onAdLoadSucceeded(count);
    }

    private View buildView(String text) {
        TextView view = new TextView(AppContext.getContext());
        view.setText(text);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                notifyListener(false);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyListener(true);
            }
        });
        return view;
    }

    private void notifyListener(boolean clicked) {
        try {
            if (clicked) {
                listener.onAdClicked();
            } else {
                listener.onAdImpressed();
            }
        } catch (Exception e) {
            // the listener's failure is its own
        }
    }

    @Override
    public View getView(View convertView, int position, ViewGroup parent) {
        return position < views.size() ? views.get(position) : null;
    }

    @Override
    public void destroy() {
        views.clear();
    }
}
