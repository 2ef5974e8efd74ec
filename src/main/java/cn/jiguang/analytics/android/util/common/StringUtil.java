/*
 * Null or zero-length strings are empty; whitespace-only strings are not.
 */
package cn.jiguang.analytics.android.util.common;

public final class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
