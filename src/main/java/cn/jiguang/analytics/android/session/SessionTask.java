/*
 * Carries one session or page action to be run later. It records its creation time and falls back
 * to the SessionManager's application context when none is given. run dispatches on action:
 * SESSION_START and SESSION_END open or close the session, while RECORD_START and RECORD_END open
 * and close a SessionRecord for one page. When lifecycleTracking is off, the record actions also
 * do the session start or end themselves. Closing a page record adds it to the current session,
 * saves the session and may report at once through JCoreInterface.
 */
package cn.jiguang.analytics.android.session;

import android.content.Context;

import cn.jiguang.analytics.android.AnalyticsConfig;
import cn.jiguang.analytics.android.data.SessionInfoCollector;
import cn.jiguang.analytics.android.data.SessionRecord;
import cn.jiguang.analytics.android.util.common.TimeUtil;
import cn.jiguang.analytics.android.util.log.AnalyticsLog;
import cn.jiguang.analytics.android.util.prefs.PrefsStore;
import cn.jiguang.api.JCoreInterface;
import cn.jiguang.api.SdkType;

final class SessionTask implements Runnable {
    private Context context;
    private int action;
    /**
     * Taken at construction, so the throttle check in RECORD_END uses the time the action was
     * requested, not the time run executes.
     */
    private long startTime;
    final SessionManager sessionManager;
    private String pageName;
    static final String[] strings = new String[7];

    // decodes the obfuscated string table
    static {
        String[] encoded = {"", "", "", "", "", "", ""};
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int i = 0;
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 24;
                        break;
                    case 1:
                        key = 7;
                        break;
                    case 2:
                        key = 120;
                        break;
                    case 3:
                        key = 127;
                        break;
                    default:
                        key = 97;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            strings[index] = new String(chars).intern();
        }
    }

    public SessionTask(SessionManager sessionManager,  int action,  Context context,  String pageName) {
        this.sessionManager = sessionManager;
        this.startTime = System.currentTimeMillis();
        this.action = action;
        this.context = context;
        this.pageName = pageName;
        // The fallback applies only when the manager already has a context; otherwise run logs an
        // error and does nothing.
        if (this.context == null) {
            if (sessionManager.context != null) {
                this.context = sessionManager.context.getApplicationContext();
            }
        }
    }
    @Override
    public final void run() {
        if (this.context == null) {
            AnalyticsLog.error(strings[4], strings[1]);
            return;
        }  else if (this.action == ActionType.SESSION_START) {
            reportIfExpired(this.context);
            return;
        } else if (this.action == ActionType.SESSION_END) {
            finishSession();
            return;
        } else if (this.action == ActionType.RECORD_START) {
            // Without lifecycle tracking, a page start also acts as a session start, so the
            // timeout check and flush run first.
            if (!sessionManager.lifecycleTracking) {
                this.reportIfExpired(this.context);
            }
            if (sessionManager.currentRecord != null && pageName.equals(sessionManager.currentRecord.getName())) {
            }
            // If createRecord returns null, the collected info is discarded and currentRecord
            // keeps its previous value.
            SessionRecord sessionRecord = sessionManager.createRecord(pageName);
            SessionInfoCollector sessionInfoCollector = new SessionInfoCollector();
            sessionInfoCollector.collect(context);
            if (null != sessionRecord) {
                sessionRecord.setStartInfo(sessionInfoCollector);
                sessionManager.currentRecord = sessionRecord;
                AnalyticsLog.debug(strings[4], strings[6] + sessionManager.currentRecord.toJson().toString());
            }

            return;
        } else if (this.action == ActionType.RECORD_END) {
            // The session end runs before the record checks, so it happens even if the record
            // below is rejected.
            if (!sessionManager.lifecycleTracking) {
                this.finishSession();
            }

            // A record is closed only if it is the current one, has the same page name and belongs
            // to the current session. On a mismatch the event is logged and currentRecord is left
            // as it is.
            if (sessionManager.currentRecord == null) {
                AnalyticsLog.warn(strings[4], strings[3] + pageName);
                return;
            } else if (!sessionManager.currentRecord.getName().equals(pageName)) {
                AnalyticsLog.warn(strings[4], strings[3] + pageName);
                return;
            } else if (sessionManager.currentRecord.getSessionId() != sessionManager.currentSession.getId()) {
                AnalyticsLog.warn(strings[4], strings[5]);
                return;
            } else {
                sessionManager.currentRecord.setEndTime(System.currentTimeMillis());

                SessionInfoCollector stopInfoCollector = new SessionInfoCollector();
                stopInfoCollector.collect(context);
                sessionManager.currentRecord.setEndInfo(stopInfoCollector);
                AnalyticsLog.debug(strings[4], strings[2] + sessionManager.currentRecord.toJson().toString());
                sessionManager.currentSession.addRecord(sessionManager.currentRecord);
                sessionManager.saveSession();

                // The report goes out only when flag 4369 is unset or not positive and startTime
                // is not throttled. Otherwise the record remains only in the saved session.
                FlagValue debugValue = FlagStore.get(4369);
                if ((null == debugValue || debugValue.getValue() <= 0) && !TimeUtil.isReportThrottled(context, this.startTime)) {
                    JCoreInterface.reportHttpData(context, sessionManager.buildReportData(), SdkType.JANALYTICS.name());
                }
                return;
            }
        }

    }
    /**
     * Starts a new session when there is none, or when the stored last end time is non-zero and at
     * least SESSION_TIMEOUT old, since && binds tighter than ||. For example, an end time of 1000
     * with now at 1000 + SESSION_TIMEOUT replaces the session, while a stored 0 keeps the current
     * one.
     */
    private void reportIfExpired(Context context) {
        long lastSessionEndTime = PrefsStore.getInstance(context).getLong(strings[0], 0L);
        if (lastSessionEndTime != 0L && System.currentTimeMillis() - lastSessionEndTime >= AnalyticsConfig.SESSION_TIMEOUT || sessionManager.currentSession == null) {
            sessionManager.createSession(context);
        }

        // Marking the start and scheduling a flush happen on every call, whether or not a new
        // session was made.
        sessionManager.markSessionStart();
        ReportManager.getInstance().scheduleFlush();
        // Writes false under key 4369, the same key RECORD_END reads before reporting.
        FlagStore.put(4369, false);
    }
    private void finishSession() {
        // Does nothing without a current session; otherwise it records the end and persists the
        // session.
        if (sessionManager.currentSession == null) {
            return;
        } else {
            sessionManager.markSessionEnd();
            sessionManager.saveSession();
        }

    }
}
