/*
 * Gathers one session's id, start and end times and its page records, and turns them into the JSON
 * object that SessionManager saves and reports.
 */
package cn.jiguang.analytics.android.data;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * a session of the app and the records of the pages shown in it
 */
public final class Session {
    private final long id;
    private long startTime;
    private long endTime;
    private final ArrayList<JSONObject> records = new ArrayList<JSONObject>();

    public Session(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Serializes the record at this moment, so changes made to the record after it is added never
     * reach this session's JSON.
     */
    public void addRecord(SessionRecord record) {
        records.add(record.toJson());
    }

    /**
     * A time that was never set stays 0 in the output, which is how an open session shows end_time
     * 0.
     */
    public JSONObject toJson() {
        HashMap<String, Object> json = new HashMap<String, Object>();
        json.put("id", id);
        json.put("start_time", startTime);
        json.put("end_time", endTime);
        json.put("records", new JSONArray(records));
        return new JSONObject(json);
    }
}
