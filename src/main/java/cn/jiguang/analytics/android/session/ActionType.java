/*
 * Numbers the session and page start and end actions that SessionManager queues.
 */
package cn.jiguang.analytics.android.session;

final class ActionType {
    static final int SESSION_START = 1;
    static final int SESSION_END = 2;
    static final int RECORD_START = 3;
    static final int RECORD_END = 4;
}
