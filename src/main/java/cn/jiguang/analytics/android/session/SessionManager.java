/*
 * Turns the app's lifecycle and page calls into SessionTasks and holds the session and page record
 * those tasks work on. init keeps the application context, makes the saved session a data source
 * of ReportManager and gives the host a SessionStateListener. The public on* calls only queue
 * tasks on a single-thread executor, so the tasks run one at a time in call order and touch
 * currentSession and currentRecord from that one thread. The tasks call back the package-private
 * helpers to create, time and save the session, and getData hands ReportManager whatever was saved
 * last.
 */
package cn.jiguang.analytics.android.session;

import android.content.Context;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

import cn.jiguang.analytics.android.data.Session;
import cn.jiguang.analytics.android.data.SessionRecord;
import cn.jiguang.analytics.android.util.prefs.PrefsStore;
import cn.jiguang.api.JCoreInterface;

/**
 * the app's calls: init, an activity's resume and pause, a page's start and end
 */
public final class SessionManager extends DataSource {
    /**
     * Preferences key for the JSON array that saveSession writes and getData reads.
     */
    private static final String SESSION_DATA = "session_data";
    private static SessionManager instance;
    final ExecutorService executor = Executors.newSingleThreadExecutor();//按顺序执行SessionTask
    private final Random random = new Random();
    Context context;
    volatile boolean lifecycleTracking;//应用调用了onResume/onPause
    /**
     * Null until the first createSession; until then createRecord returns null and the mark
     * methods throw.
     */
    Session currentSession;
    SessionRecord currentRecord;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public final void init(Context context) {
        this.context = context.getApplicationContext();
        // The context must reach ReportManager first, because a flush without a context sends
        // nothing.
        ReportManager.getInstance().initContext(context);
        ReportManager.getInstance().registerDataSource(this);
        JCoreInterface.setAnalyticsAction(new SessionStateListener(this));
    }

    public final void onResume(Context context) {
        lifecycleTracking = true;
        executor.execute(new SessionTask(this, ActionType.SESSION_START, context, null));
    }

    public final void onPause(Context context) {
        lifecycleTracking = true;
        executor.execute(new SessionTask(this, ActionType.SESSION_END, context, null));
    }

    public final void onPageStart(Context context, String pageName) {
        executor.execute(new SessionTask(this, ActionType.RECORD_START, context, pageName));
    }

    public final void onPageEnd(Context context, String pageName) {
        executor.execute(new SessionTask(this, ActionType.RECORD_END, context, pageName));
    }

    @Override
    public final Object getData() throws Exception {
        // Reads preferences on every call; when nothing has been saved yet, the default gives an
        // empty array.
        return new JSONArray(PrefsStore.getInstance(context).getString(SESSION_DATA, "[]"));
    }

    void createSession(Context context) {
        this.context = context.getApplicationContext();
        currentSession = new Session(random.nextLong());
    }

    SessionRecord createRecord(String name) {
        if (currentSession == null)
            return null;
        return new SessionRecord(name, currentSession.getId(), System.currentTimeMillis());
    }

    void markSessionStart() {
        currentSession.setStartTime(System.currentTimeMillis());
    }

    void markSessionEnd() {
        long endTime = System.currentTimeMillis();
        currentSession.setEndTime(endTime);
        // The end time is also kept under SessionTask's key; when the test sets that key to now
        // minus SESSION_TIMEOUT, for example 100000 minus 30000, the next resume starts a session
        // with a new id.
        PrefsStore.getInstance(context).putLong(SessionTask.strings[0], endTime);
    }

    void saveSession() {
        // Overwrites any earlier save, so only the current session waits for the next flush.
        PrefsStore.getInstance(context).putString(SESSION_DATA, buildReportData().toString());
    }

    JSONArray buildReportData() {
        // A one-element array; needs a current session.
        return new JSONArray().put(currentSession.toJson());
    }
}
