package com.qihoo.sdk.report.common;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Remembers when named things last happened (in milliseconds, in their own preferences group).
 */
public class DateRecord {

    public enum ThrottleKey {
        StartDate, LastSendDate, SurvivalSendDate, SurvivalSendTime, TodayExceptionDate
    }

    private static final String GROUP = "QH_SDK_DateRecord";

    public static boolean hasDate(Context context, String key) {
        return KeyValueStore.getValue(GROUP, context, key, 0L) > 0L;
    }

    public static void saveDate(Context context, String key) {
        KeyValueStore.putValue(GROUP, context, key, System.currentTimeMillis());
    }

    public static boolean isToday(Context context, String key) {
        long date = KeyValueStore.getValue(GROUP, context, key, 0L);
        return date > 0L && DateUtils.isToday(date);
    }

    /**
     * True when nothing is recorded under key or at least intervalSeconds have passed since.
     */
    public static boolean isIntervalElapsed(Context context, String key, long intervalSeconds) {
        long date = KeyValueStore.getValue(GROUP, context, key, 0L);
        return date <= 0L || System.currentTimeMillis() - date >= intervalSeconds * 1000L;
    }
}
