/*
 * Wraps the package's private SharedPreferences file; each getInstance builds a new wrapper, but
 * every wrapper reads and writes that same named file.
 */
package cn.jiguang.analytics.android.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore {
    private static final String PREFS_NAME = "cn.jiguang.analytics";
    private final SharedPreferences preferences;

    private PrefsStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance(Context context) {
        return new PrefsStore(context);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        // commit writes synchronously before it returns, so a read straight after sees the new
        // value.
        preferences.edit().putLong(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
