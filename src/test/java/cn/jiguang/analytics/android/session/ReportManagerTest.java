/*
 * Drives ReportManager against the local report server: the sources are gathered into one flat
 * array, repeated flushes are throttled, and the immediate and the two-second delayed flush each
 * send once.
 */
package cn.jiguang.analytics.android.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import cn.jiguang.analytics.android.util.common.TimeUtil;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest extends ReportServerTest {

    @Test
    public void flushNowSendsEverySourceThenThrottles() throws Exception {
        ReportManager reportManager = ReportManager.getInstance();
        reportManager.flushNow();
        assertNoReport();// no context yet

        reportManager.initContext(context);
        reportManager.registerDataSource(new DataSource() {
            public Object getData() throws Exception {
                // The empty object in this array does not reach the report.
                return new JSONArray("[{\"n\":1},{\"n\":2},{}]");
            }
        });
        reportManager.registerDataSource(new DataSource() {
            public Object getData() throws Exception {
                return new JSONObject("{\"n\":3}");
            }
        });
        reportManager.registerDataSource(new DataSource() {
            public Object getData() {
                // An empty source adds nothing.
                return new JSONArray();
            }
        });
        reportManager.flushNow();
        JSONArray report = nextReport();
        // Three entries, two from the array and one from the object, which shows that arrays are
        // flattened and empty entries dropped.
        assertEquals(3, report.length());
        for (int n = 1; n <= 3; n++)
            assertTrue(report.toString().contains("{\"n\":" + n + "}"));

        // A second flush straight after falls inside MIN_REPORT_INTERVAL, so TimeUtil refuses it.
        reportManager.flushNow();
        assertNoReport();
    }

    @Test
    public void scheduleFlushSendsOnceUntilDelayedFlushHasRun() throws Exception {
        ReportManager reportManager = ReportManager.getInstance();
        reportManager.initContext(context);
        reportManager.scheduleFlush();
        nextReport();
        // Waits out the throttle so that only scheduleFlush's own rule can block the next report.
        Thread.sleep(TimeUtil.MIN_REPORT_INTERVAL);
        // No report arrives: scheduleFlush sends only once until a delayed flush has run.
        reportManager.scheduleFlush();
        assertNoReport();

        reportManager.scheduleDelayedFlush();
        // The delayed flush follows the shadow clock, so moving that clock ahead three seconds
        // fires it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        nextReport();
        Thread.sleep(TimeUtil.MIN_REPORT_INTERVAL);
        reportManager.scheduleFlush();
        nextReport();
    }

    @Test
    public void delayedFlushSendsOnceTwoSecondsLaterUnlessCancelled() throws Exception {
        ReportManager reportManager = ReportManager.getInstance();
        reportManager.initContext(context);
        reportManager.scheduleDelayedFlush();
        reportManager.cancelDelayedFlush();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        assertNoReport();

        reportManager.scheduleDelayedFlush();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // A second schedule comes at 1 s, yet the report still arrives at 2.5 s, so it does not
        // restart the first two-second timer.
        reportManager.scheduleDelayedFlush();
        assertNoReport();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        nextReport();
        Thread.sleep(TimeUtil.MIN_REPORT_INTERVAL);
        // At 3.5 s, past the time a restarted timer would fire, nothing more arrives: the two
        // schedules give one flush.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertNoReport();
    }
}
