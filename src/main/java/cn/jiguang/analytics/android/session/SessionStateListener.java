/*
 * Links app lifecycle callbacks to ReportManager's delayed flush. A pause posts a flush that fires
 * 2000 ms later, a resume cancels it, and a network status report cancels it unless the status
 * equals keepFlushStatus. A resume within 2000 ms of a pause therefore sends nothing from that
 * pause.
 */
package cn.jiguang.analytics.android.session;

import android.content.Context;

import cn.jiguang.analytics.android.util.common.StringUtil;
import cn.jiguang.api.JAnalyticsAction;

final class SessionStateListener implements JAnalyticsAction {
    final SessionManager sessionManager;
    private static final String keepFlushStatus;

    // decodes the obfuscated string
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // Same position-based XOR as the other tables: position 6 gives 6 % 5 = 1, so that
            // character is XORed with 26.
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        keepFlushStatus = new String(chars).intern();
    }
    SessionStateListener(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public final void dispatchResume(Context context) {
        ReportManager.getInstance().cancelDelayedFlush();
    }

    public final void dispatchPause(Context context) {
        ReportManager.getInstance().scheduleDelayedFlush();
    }
    public final void dispatchStatus(Context context, String netStatus) {
        // A null or empty status leaves any pending flush in place.
        if (StringUtil.isEmpty(netStatus))
            return;
        // Compared with equals, so only an exact match keeps the pending flush.
        if (!netStatus.equals(keepFlushStatus))
        {
            ReportManager.getInstance().cancelDelayedFlush();

        }
    }
}
