// Stand-in for the core library's JAnalyticsAction (outside code that no registry serves):
// the calls that the host makes into the analytics part.
package cn.jiguang.api;

import android.content.Context;

public interface JAnalyticsAction {
    void dispatchResume(Context context);

    void dispatchPause(Context context);

    void dispatchStatus(Context context, String status);
}
