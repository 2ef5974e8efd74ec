/*
 * Captures the wall-clock time and the active network's type name when collect runs, and
 * serializes both as a page record's start or end info.
 */
package cn.jiguang.analytics.android.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * the app's state at one moment: the time and the active network's type
 */
public final class SessionInfoCollector {
    private long time;
    private String networkType;

    /**
     * Must run before toJson; until then time is 0 and the network type is unset.
     */
    public void collect(Context context) {
        time = System.currentTimeMillis();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // With no active network the type is the fixed string none.
        networkType = networkInfo == null ? "none" : networkInfo.getTypeName();
    }

    JSONObject toJson() {
        HashMap<String, Object> json = new HashMap<String, Object>();
        json.put("time", time);
        json.put("network", networkType);
        return new JSONObject(json);
    }
}
