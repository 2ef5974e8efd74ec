/*
 * Keeps process-wide boolean flags under int keys in a concurrent map shared by all threads; true
 * is stored as 1, false as 0.
 */
package cn.jiguang.analytics.android.session;

import java.util.concurrent.ConcurrentHashMap;

final class FlagStore {
    private static final ConcurrentHashMap<Integer, FlagValue> flags = new ConcurrentHashMap<Integer, FlagValue>();

    static FlagValue get(int key) {
        // Gives null for a key that was never put.
        return flags.get(key);
    }

    static void put(int key, boolean value) {
        flags.put(key, new FlagValue(value ? 1 : 0));
    }
}
