/*
 * Runs report messages on the looper that ReportManager supplies. Messages 1 and 2 each gather
 * data from every registered DataSource into one JSONArray. That array goes out through
 * JCoreInterface.reportHttpData unless TimeUtil says reporting is throttled at the current time.
 * Message 2 is the delayed flush posted 2000 ms after a pause, and it also sets readyToFlush back
 * to true so that a later scheduleFlush can post message 1 again. The handler reads owner.context
 * and owner.dataSources directly, so initContext must have run before anything can be sent.
 */
package cn.jiguang.analytics.android.session;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONArray;

import cn.jiguang.analytics.android.util.common.TimeUtil;
import cn.jiguang.analytics.android.util.log.AnalyticsLog;
import cn.jiguang.api.JCoreInterface;
import cn.jiguang.api.SdkType;

/**
 * the Handler for reporting data
 */
final class ReportHandler
  extends Handler
{

  /**
   * owner 持有ReportManager的引用
   */
  final ReportManager owner;

  /**
   * The looper decides which thread handleMessage runs on; ReportManager passes the looper of its
   * own HandlerThread.
   */
  public ReportHandler(ReportManager reportManager, Looper looper) {
    super(looper);
    owner = reportManager;
  }

  @Override
  public void handleMessage(Message message) {

    // Any other what value falls through the switch and is ignored.
    switch(message.what) {
      case 1:
        // Without a context nothing can be checked or sent, so the message is dropped with a
        // warning and is not retried.
        if (owner.context == null) {
          AnalyticsLog.warn(ReportManager.strings[1],ReportManager.strings[2]);
          break;
        }
        if (!TimeUtil.isReportThrottled(owner.context,System.currentTimeMillis())) {
          //收集数据，上传数据
            JSONArray jsonArray= new JSONArray();
            for(DataSource dataSource: owner.dataSources.values()) {
              ReportManager.collectData(dataSource, jsonArray);
            }
          JCoreInterface.reportHttpData(owner.context,jsonArray, SdkType.JANALYTICS.name());
        }
        break;

      case 2:
        // This is set before the context check so the scheduleFlush gate reopens even when this
        // flush cannot send anything.
        owner.readyToFlush.set(true);
        if (owner.context == null) {
          AnalyticsLog.warn(ReportManager.strings[1],ReportManager.strings[2]);
          break;
        }
        if (!TimeUtil.isReportThrottled(owner.context,System.currentTimeMillis())) {
          //收集数据，上传数据
            JSONArray jsonArray= new JSONArray();
            for(DataSource dataSource: owner.dataSources.values()) {
              ReportManager.collectData(dataSource, jsonArray);
            }
          JCoreInterface.reportHttpData(owner.context,jsonArray, SdkType.JANALYTICS.name());
        }
        break;
    }
  }
}
