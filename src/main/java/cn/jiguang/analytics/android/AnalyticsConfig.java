/*
 * Holds a shared timing constant in milliseconds; 30000L is thirty seconds.
 */
package cn.jiguang.analytics.android;

public final class AnalyticsConfig {
    public static final long SESSION_TIMEOUT = 30000L;//会话结束超过此时长后再启动，开始新的会话
}
