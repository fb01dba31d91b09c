/*
 * Wraps org.json reads and writes so callers get defaults instead of exceptions. Every reader
 * accepts a null object or array. The longer names such as getJsonObject, getJsonArray, putString
 * and putObject delegate to the shorter methods.
 */
package com.cymelin.comics.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient JSON access: a missing key, a JSON null or a null object gives the default ("", 0, false
 * or null) instead of an exception.
 */
public class JsonUtils {

    /**
     * Returns null for malformed text or a null string, so callers must check the result before
     * reading from it. The readers below already accept null.
     */
    public static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static String getString(JSONObject object, String key) {
        return getString(object, key, "");
    }

    public static String getString(JSONObject object, String key, String defaultValue) {
        // isNull is tested first because optString turns a JSON null into the text "null". With
        // the check, {"k":null} gives the default instead.
        return object == null || object.isNull(key) ? defaultValue : object.optString(key, defaultValue);
    }

    public static int getInt(JSONObject object, String key) {
        // optInt also reads numeric strings, so "7" gives 7. A value that cannot be read as a
        // number gives 0.
        return object == null ? 0 : object.optInt(key, 0);
    }

    public static boolean getBoolean(JSONObject object, String key) {
        // The strings "true" and "false" are accepted as well; anything else gives false.
        return object != null && object.optBoolean(key, false);
    }

    public static JSONObject getObject(JSONObject object, String key) {
        return object == null ? null : object.optJSONObject(key);
    }

    public static JSONObject getJsonObject(JSONObject object, String key) {
        return getObject(object, key);
    }

    public static JSONObject getObjectAt(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        return getObjectAt(array, index);
    }

    public static JSONArray getArray(JSONObject object, String key) {
        return object == null ? null : object.optJSONArray(key);
    }

    public static JSONArray getJsonArray(JSONObject object, String key) {
        return getArray(object, key);
    }

    /**
     * Unlike the readers, this needs a non-null object.
     */
    public static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            // Only a non-finite number is refused; the key is left out.
        }
    }

    public static void putString(JSONObject object, String key, String value) {
        put(object, key, value);
    }

    public static void putObject(JSONObject object, String key, Object value) {
        put(object, key, value);
    }
}
