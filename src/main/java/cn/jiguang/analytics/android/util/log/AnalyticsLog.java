/*
 * Forwards tag and message unchanged to android.util.Log at debug, warn and error level.
 */
package cn.jiguang.analytics.android.util.log;

import android.util.Log;

public final class AnalyticsLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
