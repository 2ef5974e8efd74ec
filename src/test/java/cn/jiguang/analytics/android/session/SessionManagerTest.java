/*
 * Exercises SessionManager end to end through the host listener and the app calls, checking both
 * the reports caught by the local server and the session JSON saved in preferences.
 */
package cn.jiguang.analytics.android.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import cn.jiguang.analytics.android.AnalyticsConfig;
import cn.jiguang.analytics.android.util.common.TimeUtil;
import cn.jiguang.analytics.android.util.prefs.PrefsStore;
import cn.jiguang.api.JAnalyticsAction;
import cn.jiguang.api.JCoreInterface;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest extends ReportServerTest {

    /**
     * init also installs the listener that getAnalyticsAction returns below.
     */
    private SessionManager initSessionManager() {
        SessionManager sessionManager = SessionManager.getInstance();
        sessionManager.init(context);
        return sessionManager;
    }

    private static JSONObject savedSession(SessionManager sessionManager) throws Exception {
        // The executor is single-threaded, so once this empty task has run, every task queued
        // before it has finished.
        sessionManager.executor.submit(() -> { }).get();// waits for the tasks before
        // saveSession stores a one-element array, so index 0 is the current session.
        return ((JSONArray) sessionManager.getData()).getJSONObject(0);
    }

    @Test
    public void hostPauseReportsTwoSecondsLaterUnlessResumedOrStatusChanges() throws Exception {
        initSessionManager();
        JAnalyticsAction host = JCoreInterface.getAnalyticsAction();
        // A resume after the first pause cancels its delayed flush, and a non-empty status after
        // the second pause cancels that one, so three seconds pass with no report.
        host.dispatchPause(context);
        host.dispatchResume(context);
        host.dispatchPause(context);
        host.dispatchStatus(context, "wifi");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        assertNoReport();

        host.dispatchPause(context);
        // An empty status leaves the pending flush in place, and it fires within the three
        // seconds.
        host.dispatchStatus(context, "");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        nextReport();
    }

    @Test
    public void resumeKeepsTheSessionWithinTimeoutAndStartsANewOneAfter() throws Exception {
        SessionManager sessionManager = initSessionManager();
        sessionManager.onResume(context);
        nextReport();
        sessionManager.onPageStart(context, "A");
        sessionManager.onPageEnd(context, "A");
        assertEquals(0L, savedSession(sessionManager).getLong("end_time"));// a page's end leaves a resumed session open
        sessionManager.onPause(context);
        long id = savedSession(sessionManager).getLong("id");
        // Resuming soon after the pause keeps the same session id.
        sessionManager.onResume(context);
        sessionManager.onPause(context);
        assertEquals(id, savedSession(sessionManager).getLong("id"));

        // Moves the stored end time back by SESSION_TIMEOUT: with now at 100000 it becomes 70000,
        // so the next resume sees 30000 ms gone by and creates a new session.
        PrefsStore.getInstance(context).putLong(SessionTask.strings[0],
                System.currentTimeMillis() - AnalyticsConfig.SESSION_TIMEOUT);
        sessionManager.onResume(context);
        sessionManager.onPause(context);
        assertNotEquals(id, savedSession(sessionManager).getLong("id"));
    }

    @Test
    public void pauseSavesTheEndedSessionForTheDelayedFlush() throws Exception {
        SessionManager sessionManager = initSessionManager();
        sessionManager.onResume(context);
        nextReport();
        sessionManager.onPause(context);
        JSONObject saved = savedSession(sessionManager);
        // The pause stamped the end time and also stored it under SessionTask's key.
        assertTrue(saved.getLong("end_time") >= saved.getLong("start_time"));
        assertEquals(saved.getLong("end_time"), PrefsStore.getInstance(context).getLong(SessionTask.strings[0], 0L));

        Thread.sleep(TimeUtil.MIN_REPORT_INTERVAL);
        JCoreInterface.getAnalyticsAction().dispatchPause(context);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // The host pause's delayed flush reports exactly the session that onPause saved.
        assertEquals(saved.toString(), nextReport().getJSONObject(0).toString());
    }

    @Test
    public void pageEndReportsItsRecordAndIgnoresAnotherName() throws Exception {
        SessionManager sessionManager = initSessionManager();
        // A page start with no resume before it still opens a session and reports it.
        sessionManager.onPageStart(context, "A");
        nextReport();// the flush at the session's start
        // Sleeps so that the page end's report is not throttled.
        Thread.sleep(TimeUtil.MIN_REPORT_INTERVAL);
        sessionManager.onPageEnd(context, "A");
        JSONObject session = nextReport().getJSONObject(0);
        JSONObject record = session.getJSONArray("records").getJSONObject(0);
        // Unlike in a resumed session, a page end here closes the session with a real end time.
        assertTrue(session.getLong("end_time") > 0);
        assertEquals("A", record.getString("name"));
        assertEquals(session.getLong("id"), record.getLong("session_id"));
        assertTrue(record.getJSONObject("start_info").has("network") && record.getJSONObject("end_info").has("time"));

        // A name that does not match the open page adds no record and logs a warning whose message
        // is that name.
        sessionManager.onPageEnd(context, "B");
        assertEquals(1, savedSession(sessionManager).getJSONArray("records").length());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.WARN && "B".equals(log.msg)));
    }
}
