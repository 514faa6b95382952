/*
 * Keeps the current session's key, end time and "terminate" record as JSON in the default
 * preferences, together with daily and total session counters. checkSessionStart decides whether a
 * new session begins and resets the record. recordSessionEnd and recordActivityDuration then
 * update that record in place through getCurrent. The writing methods synchronize on the class, so
 * their read-modify-write steps do not interleave.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current session: its key, counters and its "terminate" record (start, end, duration).
 */
public class SessionTerminate {

    private static final String KEY = "SessionKey";
    private static final String END = "SessionEnd";
    private static final String TERMINATE = "SessionTerminate";

    /**
     * The key of the current session; one is made when none exists yet.
     */
    public static synchronized String currentSessionKey(Context context) {
        String key = PrefsUtils.getString(context, KEY, null);
        if (key == null) {
            key = StatUtils.generateId();
            PrefsUtils.putString(context, KEY, key);
        }
        return key;
    }

    /**
     * True when a new session starts: none was ended yet, or the last one ended longer ago than
     * the continue-session interval.
     */
    public static synchronized Boolean checkSessionStart(Context context) {
        // A session continues only when a terminate record exists, an end time was saved and less
        // than the continue interval has passed. For example, with a 30000 ms interval and the
        // last end 20 s ago, the call returns false and keeps the key and record.
        long now = System.currentTimeMillis();
        long lastEnd = PrefsUtils.getLong(context, END, 0);
        if (PrefsUtils.getString(context, TERMINATE, null) != null && lastEnd > 0
                && now - lastEnd < SdkConfig.getContinueSessionMillis(context)) {
            return false;
        }
        String key = StatUtils.generateId();
        PrefsUtils.putString(context, KEY, key);
        // This check must run before saveDate below; otherwise StartDate would always be today and
        // the daily count would never reset.
        if (!DateRecord.isToday(context, DateRecord.ThrottleKey.StartDate.name())) {
            PrefsUtils.putLong(context, "TodaySession", 0);
        }
        PrefsUtils.putLong(context, "TodaySession", PrefsUtils.getLong(context, "TodaySession", 0) + 1);
        PrefsUtils.putLong(context, "TotalSession", PrefsUtils.getLong(context, "TotalSession", 0) + 1);
        DateRecord.saveDate(context, DateRecord.ThrottleKey.StartDate.name());
        JSONObject terminate = new JSONObject();
        JsonUtil.put(terminate, "session", key);
        JsonUtil.put(terminate, "start_millis", now);
        JsonUtil.put(terminate, "duration", 0);
        // The new record replaces the previous session's record, with a zero duration and no
        // end_millis yet.
        PrefsUtils.putString(context, TERMINATE, terminate.toString());
        return true;
    }

    public static synchronized void recordSessionEnd(Context context, long end) {
        // The end time is saved even when no record exists, so the next checkSessionStart can
        // compare against it.
        PrefsUtils.putLong(context, END, end);
        JSONObject terminate = getCurrent(context);
        if (terminate != null) {
            JsonUtil.put(terminate, "end_millis", end);
            PrefsUtils.putString(context, TERMINATE, terminate.toString());
        }
    }

    public static synchronized void recordActivityDuration(Context context, String activity, long duration) {
        JSONObject terminate = getCurrent(context);
        if (terminate != null) {
            // optLong gives 0 when "duration" is missing, so durations add up from zero; e.g. 0 +
            // 1200 + 800 gives 2000.
            JsonUtil.put(terminate, "duration", terminate.optLong("duration") + duration);
            PrefsUtils.putString(context, TERMINATE, terminate.toString());
        }
    }

    /**
     * The current session's terminate record, or null before the first session.
     */
    public static JSONObject getCurrent(Context context) {
        try {
            String text = PrefsUtils.getString(context, TERMINATE, null);
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
