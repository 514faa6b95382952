package com.qihoo.sdk.report.store;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * Static front of the DataStore (FileReportStore). Records go under "event", "exception",
 * "activity" (these two per session) or "social"; client headers through saveEvent.
 */
public class EventStore {
    private static DataStore store;

    public static void init(Context context) {
        FileReportStore.init(context);
        store = FileReportStore.getInstance();
    }

    public static boolean isReady() {
        return store != null;
    }

    public static void store(Context context, String sessionKey, JSONObject json, boolean exception) {
        store.saveSessionData(context, exception ? "exception" : "event", sessionKey, json, QHStatAgent.DataUploadLevel.L5);
    }

    public static void store(Context context, String sessionKey, JSONObject json, QHStatAgent.DataUploadLevel level) {
        store.saveSessionData(context, "activity", sessionKey, json, level);
    }

    public static void store(Context context, JSONObject json) {
        store.saveData(context, "social", json, QHStatAgent.DataUploadLevel.L5);
    }

    public static void store(Context context, JSONObject json, boolean exception, QHStatAgent.DataUploadLevel level) {
        store.saveData(context, exception ? "exception" : "event", json, level);
    }

    /**
     * A client header; type 3 marks one made at session start.
     */
    public static void store(Context context, JSONObject header, long type, QHStatAgent.DataUploadLevel level) {
        store.saveEvent(context, header, type, level);
    }

    /**
     * FileReportStore.isEmpty: false while either file holds stored data, so callers upload on
     * !isEmpty.
     */
    public static boolean isEmpty(Context context) {
        return store.isEmpty(context);
    }

    /**
     * The pending lines (base64-gzipped JSON) of the backup file.
     */
    public static List listPending(Context context) {
        return store.listPending(context);
    }

    public static void deleteLine(Context context, String line) {
        store.deleteLine(context, line);
    }
}
