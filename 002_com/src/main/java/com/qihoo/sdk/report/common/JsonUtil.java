package com.qihoo.sdk.report.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json工具
 */
public class JsonUtil {

    /**
     * 获取或创建一个数组
     * @param json json
     * @param key  key
     * @return JSONArray
     * @throws JSONException JSONException
     */
    public static JSONArray getOrCreateArray(JSONObject json, String key) throws JSONException {
        JSONArray jsonArray = null;
        // Throws JSONException if the key exists but holds something other than an array.
        if (json.has(key)) {
            jsonArray = json.getJSONArray(key);
        } else {
            jsonArray = new JSONArray();
            // A new array is attached to json before being returned, so later puts into it show up
            // in json.
            json.put(key, jsonArray);
        }
        return jsonArray;
    }

    /**
     * 给json加数据
     * @param json      json
     * @param key       key
     * @param jsonToAdd jsonToAdd
     * @return boolean
     */
    public static boolean appendToArray(JSONObject json, String key, JSONObject jsonToAdd) {
        try {
            JSONArray jsonArray = JsonUtil.getOrCreateArray(json, key);
            jsonArray.put(jsonToAdd);
        } catch (JSONException ex) {
            // false leaves json unchanged when the key holds a non-array value.
            return false;
        }
        return true;
    }

    /**
     * 往json中添加key，value
     * @param json  json
     * @param key   key
     * @param value value
     * @return boolean
     */
    public static boolean put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            // false when JSONObject rejects the pair, for example a null key or a NaN or infinite
            // number.
            return false;
        }
        return true;
    }

    /**
     * 往json中添加key，value
     * @param json  json
     * @param key   key
     * @param value value
     * @return boolean
     */
    public static boolean putExt(JSONObject json, String key, Object value){
        try {
            JSONObject ext = null;
            // Creates "ext" on first use. If "ext" exists but is not an object, the call fails and
            // returns false.
            if (json.has("ext")){
                ext = json.getJSONObject("ext");
            } else {
                ext = new JSONObject();
                json.put("ext", ext);
            }
            return put(ext, key, value);
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * 往json中添加key，value
     * @param json      json
     * @param key       key
     * @param nestedKey nestedKey
     * @param value     value
     * @return boolean
     */
    public static boolean putNestedExt(JSONObject json, String key, String nestedKey, Object value){
        try {
            if(!json.has(key)) {
                // The outer object is never created here; false when the key is absent.
                return false;
            }else {
                JSONObject nestedJSONObject = json.getJSONObject(key);
                return JsonUtil.putExt(nestedJSONObject, nestedKey, value);
            }

        } catch(Exception e) {
            return false;
        }
    }

    /**
     * 获取String值，如果没有则返回默认值
     * @param json         json
     * @param key          key
     * @param defaultValue defaultValue
     * @return String
     */
    public static String getStringOrDefault(JSONObject json, String key, String defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        // Any read failure falls back to the default, and the stack trace is printed.
        try {
            if (json.has(key)) {
                return json.getString(key);
            } else {
                return defaultValue;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * 获取Long值，如果没有则返回默认值
     * @param json         json
     * @param key          key
     * @param defaultValue defaultValue
     * @return Long
     */
    public static Long getLongOrDefault(JSONObject json, String key, Long defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        try {
            if (json.has(key)) {
                // Returns the default when the value cannot be read as a long.
                return json.getLong(key);
            } else {
                return defaultValue;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

}
