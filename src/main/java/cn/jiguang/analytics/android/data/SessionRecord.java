/*
 * Holds one page view within a session: the page name, the owning session's id, start and end
 * times, and optional network snapshots taken at each end; toJson gives the object that Session
 * stores.
 */
package cn.jiguang.analytics.android.data;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * a page's record in a session
 */
public final class SessionRecord {
    private final String name;
    /**
     * Copied from the session when the record is created, so the record's JSON links back to that
     * session's id.
     */
    private final long sessionId;
    private final long startTime;
    /**
     * Stays 0 until setEndTime, so a record serialized before its end shows end_time 0.
     */
    private long endTime;
    private SessionInfoCollector startInfo;
    private SessionInfoCollector endInfo;

    public SessionRecord(String name, long sessionId, long startTime) {
        this.name = name;
        this.sessionId = sessionId;
        this.startTime = startTime;
    }

    public String getName() {
        return name;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setStartInfo(SessionInfoCollector startInfo) {
        this.startInfo = startInfo;
    }

    public void setEndInfo(SessionInfoCollector endInfo) {
        this.endInfo = endInfo;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public JSONObject toJson() {
        HashMap<String, Object> json = new HashMap<String, Object>();
        json.put("name", name);
        json.put("session_id", sessionId);
        json.put("start_time", startTime);
        json.put("end_time", endTime);
        // Each info becomes a nested object only when its collector was set.
        json.put("start_info", startInfo == null ? null : startInfo.toJson());
        json.put("end_info", endInfo == null ? null : endInfo.toJson());
        return new JSONObject(json);
    }
}
