/*
 * Gives each Robolectric test a real HTTP endpoint: an in-process server on a free port records
 * the sdk-type header and the body of each POST, and JCoreInterface is pointed at it through
 * REPORT_URL_PROPERTY.
 */
package cn.jiguang.analytics.android.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import cn.jiguang.api.JCoreInterface;

// catches the reports on 127.0.0.1; each test gets new ReportManager and SessionManager instances
public abstract class ReportServerTest {
    /**
     * Filled on the server's handler thread and drained by the test thread.
     */
    private final LinkedBlockingQueue<String[]> reports = new LinkedBlockingQueue<String[]>();
    private HttpServer server;
    Context context;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report", exchange -> {
            reports.add(new String[] {exchange.getRequestHeaders().getFirst("X-Sdk-Type"),
                    new String(exchange.getRequestBody().readAllBytes(), "UTF-8")});
            // -1 means the response has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty(JCoreInterface.REPORT_URL_PROPERTY,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/report");
        // Clears both singletons by reflection so that registered sources and pending state from
        // one test cannot reach the next.
        for (Class<?> type : new Class<?>[] {ReportManager.class, SessionManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    JSONArray nextReport() throws Exception {
        // Waits up to five seconds for a report before failing with the message.
        String[] report = reports.poll(5, TimeUnit.SECONDS);
        assertNotNull("no report arrived", report);
        // Every report must carry the JANALYTICS sdk type header.
        assertEquals("JANALYTICS", report[0]);
        return new JSONArray(report[1]);
    }

    void assertNoReport() throws InterruptedException {
        // Only a report that arrives within this one second fails the check.
        assertNull(reports.poll(1, TimeUnit.SECONDS));
    }
}
