/*
 * Holds the process-wide set of DataSource objects and the background thread that reports their
 * data. Callers register sources, give it a context once through initContext, and then request
 * flushes. scheduleFlush and flushNow post message 1 to the ReportHandler. scheduleDelayedFlush
 * adds a message 2 that fires after 2000 ms, and cancelDelayedFlush removes it. The handler calls
 * back into collectData for each source, so data gathering and sending happen on the handler
 * thread rather than the caller's.
 */
package cn.jiguang.analytics.android.session;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.jiguang.analytics.android.util.common.ObjectUtil;

public final class ReportManager extends DataSource {
    /**
     * Created lazily by getInstance with no locking.
     */
    private static ReportManager instance;
    /**
     * Guards initContext so that only the first non-null context is kept.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    Context context;//用户保存context
    AtomicBoolean readyToFlush = new AtomicBoolean(true);//发送消息的标志位，防止消息被重复的发送

    private ReportHandler handler;

    /**
     * Keyed by the source's class name, so at most one source per class is held.
     */
    HashMap<String, DataSource> dataSources = new HashMap<String, DataSource>();
    /**
     * Filled by the static block. Index 0 names the handler thread, and indexes 1 and 2 are the
     * two arguments ReportHandler passes to AnalyticsLog.warn when no context is set.
     */
    static final String[] strings = new String[3];

    // decodes the obfuscated string table
    static {
        String[] encoded = {"", "", ""};
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int i = 0;
            while (i < chars.length) {
                int key;
                // The key repeats every five characters: position 7 gives 7 % 5 = 2 and is XORed
                // with 95, while position 10 gives 0 and uses 58.
                switch (i % 5) {
                    case 0:
                        key = 58;
                        break;
                    case 1:
                        key = 32;
                        break;
                    case 2:
                        key = 95;
                        break;
                    case 3:
                        key = 26;
                        break;
                    default:
                        key = 36;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            strings[index] = new String(chars).intern();
        }
    }
    /**
     * The thread is started before the handler is built because getLooper only returns a looper
     * once the thread is running.
     */
    private ReportManager() {
        HandlerThread handlerThread = new HandlerThread(strings[0]);
        handlerThread.start();
        handler = new ReportHandler(this,handlerThread.getLooper());
    }

    public static ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public final void registerDataSource(DataSource dataSource) {
        if (dataSource != null) {
            // A second source of the same class is ignored, and the first registered one stays.
            if (dataSources.get(dataSource.getClass().getName()) == null) {
                dataSources.put(dataSource.getClass().getName(), dataSource);
            }
        }
    }

    public final void initContext(Context context) {
        if (null == context)
            return;
        if (initialized.get())
            return;
        // The application context is kept rather than the caller's, so an activity passed in is
        // not held by the singleton.
        this.context = context.getApplicationContext();
        initialized.set(true);
    }

    @Override
    public final Object getData() {
        return null;
    }

    public final void scheduleFlush() {
        // Only one scheduled flush can be outstanding. The flag is cleared here and set back to
        // true only when ReportHandler handles a message 2, so repeated calls before then post
        // nothing.
        if (readyToFlush.get()) {
            readyToFlush.set(false);
            Message message = handler.obtainMessage(1);
            message.sendToTarget();
        }
    }

    /**
     * Bypasses the readyToFlush gate and leaves the flag unchanged.
     */
    public final void flushNow() {
        Message message = handler.obtainMessage(1);
        message.sendToTarget();
    }

    public final void cancelDelayedFlush() {
        if (handler.hasMessages(2)) {
            handler.removeMessages(2);
        }
    }

    public final void scheduleDelayedFlush() {
        // A pending message 2 is not replaced, so repeated pauses keep the first 2000 ms deadline
        // rather than pushing it back.
        if (!handler.hasMessages(2)) {
            handler.sendEmptyMessageDelayed(2, 2000L);
        }
    }

    /**
     * Appends one source's data to jsonArray. A JSONArray result is flattened so that each
     * non-empty JSONObject element becomes its own entry, and any other non-empty result is
     * appended as a single entry.
     */
    static void collectData(DataSource dataSource, JSONArray jsonArray) {
        if (null == dataSource ) {
            return;
        } else {
            // An exception, such as an element that is not a JSONObject, stops this source only.
            // Entries already appended stay, and the caller moves on to the next source.
            try {
                Object obj = dataSource.getData();
                if (!ObjectUtil.isEmpty(obj)) {
                   if(obj instanceof JSONArray)
                   {
                       JSONArray data=(JSONArray)obj;
                        for (int i=0;i<data.length();i++)
                        {
                            JSONObject param;
                            if(!ObjectUtil.isEmpty(param = (JSONObject) data.get(i)))
                                jsonArray.put(param);
                        }
                   }
                    else
                        jsonArray.put(obj);
                }
            } catch (Exception e) {

            }

        }

    }
}
