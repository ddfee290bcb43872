/*
 * An ad event whose JSON adds the event name and the monitor urls to the base params.
 */
package com.xiaomi.analytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad event, with the third-party monitor urls that travel with it.
 */
public class AdAction extends Action {
    static final String KEY_EVENT = "event";
    static final String KEY_AD_MONITOR = "adMonitor";

    private final String event;
    private final List<String> adMonitors = new ArrayList<String>();

    AdAction(String event) {
        this.event = event;
    }

    public AdAction addAdMonitor(List<String> urls) {
        // Urls are appended in order and duplicates are kept; a null list throws.
        adMonitors.addAll(urls);
        return this;
    }

    @Override
    JSONObject toJson() throws JSONException {
        // Both keys sit at the top level beside "params", for example
        // {"params":{...},"event":"click","adMonitor":["u1"]}.
        return super.toJson().put(KEY_EVENT, event).put(KEY_AD_MONITOR, new JSONArray(adMonitors));
    }
}
