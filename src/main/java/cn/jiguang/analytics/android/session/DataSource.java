/*
 * Subclasses return JSON, an array or an object, and may throw.
 */
package cn.jiguang.analytics.android.session;

/**
 * a source of data that ReportManager collects when it flushes
 */
public abstract class DataSource {
    public abstract Object getData() throws Exception;
}
