/*
 * Wraps org.json lookups so that absent keys and null objects give defaults instead of exceptions.
 * getChildObject and getChildString still throw when a key holds the wrong type.
 */
package com.dalterio.framework.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe reads from JSON objects.
 */
public class JsonUtil {

    /** "" when the object is null or the key is absent. */
    public static String getString(JSONObject obj, String key) {
        // optString turns non-string values into text, e.g. 5 becomes "5", and a JSON null comes
        // back as "null".
        return obj == null ? "" : obj.optString(key, "");
    }

    /** 0 when the object is null or the key is absent or not a number. */
    public static int getInt(JSONObject obj, String key) {
        // Numeric strings are converted, e.g. "12" gives 12; decimals are truncated, so 3.9 gives
        // 3.
        return obj == null ? 0 : obj.optInt(key, 0);
    }

    /** The child object, also when it is sent as JSON text; null when absent. */
    public static JSONObject getJSONObject(JSONObject obj, String key) {
        Object value = obj == null ? null : obj.opt(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            try {
                // Text that is not a JSON object gives null instead of throwing.
                return new JSONObject((String) value);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    public static JSONObject getJson(JSONObject obj, String key) {
        return getJSONObject(obj, key);
    }

    /** null when absent; a value that is not an object throws. */
    public static JSONObject getChildObject(JSONObject obj, String key) throws JSONException {
        // obj must not be null here; unlike the getters above, this method uses it without
        // checking.
        return obj.has(key) ? obj.getJSONObject(key) : null;
    }

    /** "" when absent. */
    public static String getChildString(JSONObject obj, String key) throws JSONException {
        // getString turns numbers into text, e.g. 7 gives "7".
        return obj.has(key) ? obj.getString(key) : "";
    }
}
