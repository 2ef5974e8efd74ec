/*
 * Throttles reports by the last report time kept in preferences, so the limit still holds after
 * the app restarts.
 */
package cn.jiguang.analytics.android.util.common;

import android.content.Context;

import cn.jiguang.analytics.android.util.prefs.PrefsStore;

public final class TimeUtil {
    public static final long MIN_REPORT_INTERVAL = 3000L;//两次上报之间的最小间隔
    private static final String LAST_REPORT_TIME = "last_report_time";

    /**
     * true when the last report is less than MIN_REPORT_INTERVAL before time; otherwise time becomes the last report
     */
    public static synchronized boolean isReportThrottled(Context context, long time) {
        PrefsStore prefsStore = PrefsStore.getInstance(context);
        // If the stored time is 10000, a time of 12500 is throttled and leaves the stored time
        // unchanged, while 13000 passes and is stored; the default of 0 lets the first call
        // through.
        if (time - prefsStore.getLong(LAST_REPORT_TIME, 0L) < MIN_REPORT_INTERVAL)
            return true;
        prefsStore.putLong(LAST_REPORT_TIME, time);
        return false;
    }
}
