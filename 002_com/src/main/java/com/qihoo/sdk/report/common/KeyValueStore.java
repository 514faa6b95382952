package com.qihoo.sdk.report.common;

import android.content.Context;

/**
 * Typed values in the same preferences that PrefsUtils uses, so a value written here is read there
 * under the same key and group.
 */
public class KeyValueStore {

    public static long getValue(String group, Context context, String key, long defValue) {
        return PrefsUtils.getLong(group, context, key, defValue);
    }

    public static long getValue(Context context, String key, long defValue) {
        return PrefsUtils.getLong(context, key, defValue);
    }

    public static void putValue(String group, Context context, String key, long value) {
        PrefsUtils.putLong(group, context, key, value);
    }

    public static void putValue(Context context, String key, long value) {
        PrefsUtils.putLong(context, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PrefsUtils.prefs(PrefsUtils.DEFAULT_GROUP, context).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return PrefsUtils.getString(context, key, defValue);
    }

    /**
     * Stores a Boolean, a Long (or other number, as long) or, for anything else, its text.
     */
    public static void put(String group, Context context, String key, Object value) {
        if (value instanceof Boolean) {
            PrefsUtils.prefs(group, context).edit().putBoolean(key, (Boolean) value).commit();
        } else if (value instanceof Number) {
            PrefsUtils.putLong(group, context, key, ((Number) value).longValue());
        } else {
            PrefsUtils.putString(group, context, key, value == null ? null : value.toString());
        }
    }

    public static void put(Context context, String key, Object value) {
        put(PrefsUtils.DEFAULT_GROUP, context, key, value);
    }
}
