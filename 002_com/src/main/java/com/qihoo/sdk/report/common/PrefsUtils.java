/*
 * Reads and writes strings and longs in named SharedPreferences files in private mode. Overloads
 * without a group use DEFAULT_GROUP, so KeyValueStore, SessionTerminate and StatUtils share one
 * file unless they pass another group.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access; calls without a group name use the SDK's default preferences file.
 */
public class PrefsUtils {

    static final String DEFAULT_GROUP = "QH_SDK_Prefs";

    /**
     * Going through the application context means any Context of the app reaches the same
     * preferences file.
     */
    static SharedPreferences prefs(String group, Context context) {
        return context.getApplicationContext().getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    public static String getString(String group, Context context, String key, String defValue) {
        return prefs(group, context).getString(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getString(DEFAULT_GROUP, context, key, defValue);
    }

    public static void putString(String group, Context context, String key, String value) {
        // commit writes synchronously, so a value is on disk before the call returns and a read
        // straight after sees it.
        prefs(group, context).edit().putString(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        putString(DEFAULT_GROUP, context, key, value);
    }

    public static long getLong(String group, Context context, String key, long defValue) {
        // As with SharedPreferences, a key that holds a value of another type makes getLong throw
        // ClassCastException rather than return defValue.
        return prefs(group, context).getLong(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getLong(DEFAULT_GROUP, context, key, defValue);
    }

    public static void putLong(String group, Context context, String key, long value) {
        prefs(group, context).edit().putLong(key, value).commit();
    }

    public static void putLong(Context context, String key, long value) {
        putLong(DEFAULT_GROUP, context, key, value);
    }

    /**
     * Removes the key only from the default group.
     */
    public static void remove(Context context, String key) {
        prefs(DEFAULT_GROUP, context).edit().remove(key).commit();
    }
}
