// Stand-in for the core library's JCoreInterface (outside code that no registry serves).
// reportHttpData POSTs the array's JSON to the URL in the system property REPORT_URL_PROPERTY.
package cn.jiguang.api;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public final class JCoreInterface {
    public static final String REPORT_URL_PROPERTY = "jcore.report.url";
    private static final String TAG = "JCoreInterface";
    private static JAnalyticsAction analyticsAction;

    public static void setAnalyticsAction(JAnalyticsAction action) {
        analyticsAction = action;
    }

    public static JAnalyticsAction getAnalyticsAction() {
        return analyticsAction;
    }

    public static void reportHttpData(Context context, JSONArray data, String sdkType) {
        String url = System.getProperty(REPORT_URL_PROPERTY);
        if (url == null) {
            Log.w(TAG, REPORT_URL_PROPERTY + " is not set; nothing is sent");
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("X-Sdk-Type", sdkType);
            OutputStream out = connection.getOutputStream();
            out.write(data.toString().getBytes("UTF-8"));
            out.close();
            Log.d(TAG, "report answered " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException e) {
            Log.e(TAG, "report failed", e);
        }
    }
}
