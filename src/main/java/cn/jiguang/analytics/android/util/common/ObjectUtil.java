/*
 * Counts null, an empty string and a JSON array or object with no entries as empty; anything else,
 * such as " " or the Integer 0, is not empty.
 */
package cn.jiguang.analytics.android.util.common;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ObjectUtil {
    public static boolean isEmpty(Object obj) {
        if (obj instanceof JSONArray)
            return ((JSONArray) obj).length() == 0;
        if (obj instanceof JSONObject)
            return ((JSONObject) obj).length() == 0;
        return obj == null || "".equals(obj);
    }
}
