/*
 * Builds the JSON records the statistics SDK stores: events, error reports, social actions and the
 * low-storage notice. Each builder fills a fresh JSONObject through JsonUtil.put. Error reports
 * reuse buildReport and add the package. Times come from the event itself or, for errors, social
 * actions and storage, from the current clock in milliseconds.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;

import com.qihoo.sdk.report.objects.EventInfo;
import com.qihoo.sdk.report.social.PlatformData;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the stored records: events, errors, social events and the low-storage notice.
 */
public class DeviceInfoCollector {

    /**
     * The short keys (id, label, count, du, ct, session) map one to one onto the EventInfo fields.
     */
    public static JSONObject buildEventJson(EventInfo event) {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "id", event.eventId);
        JsonUtil.put(json, "label", event.label);
        JsonUtil.put(json, "count", event.count);
        JsonUtil.put(json, "du", event.duration);
        JsonUtil.put(json, "ct", event.time);
        JsonUtil.put(json, "session", event.sessionKey);
        // "kv" is written only when the event carries content, so events without content have no
        // "kv" key at all.
        if (event.content != null) {
            JSONObject kv = new JSONObject();
            for (Object e : event.content.entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                // Keys become text with String.valueOf, so a null key is stored under "null" and a
                // duplicate text key keeps the last value.
                JsonUtil.put(kv, String.valueOf(entry.getKey()), entry.getValue());
            }
            JsonUtil.put(json, "kv", kv);
        }
        return json;
    }

    public static JSONObject buildReport(String info, String type, String activity, long time, String versionName) {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "content", info);
        JsonUtil.put(json, "type", type);
        JsonUtil.put(json, "activity", activity);
        JsonUtil.put(json, "ct", time);
        JsonUtil.put(json, "vn", versionName);
        return json;
    }

    /**
     * An error the app or the SDK ("dcsdk") reported.
     */
    public static JSONObject buildErrorJson(String error, Context context, String pack) {
        // The top activity and version name come from StatUtils, which give "" when they cannot be
        // read, so the report is still built.
        JSONObject json = buildReport(error, "error", StatUtils.getTopActivityName(context),
                System.currentTimeMillis(), StatUtils.getVersionName(context));
        JsonUtil.put(json, "pack", pack);
        return json;
    }

    public static JSONObject buildSocialJson(PlatformData data) {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "platform", data.platform);
        JsonUtil.put(json, "action", data.action);
        JsonUtil.put(json, "content", data.content);
        JsonUtil.put(json, "ct", System.currentTimeMillis());
        return json;
    }

    /**
     * The record sent when storage is low: free and minimum bytes.
     */
    public static JSONObject collect(Context context, long availSize) {
        JSONObject storage = new JSONObject();
        JsonUtil.put(storage, "free", availSize);
        JsonUtil.put(storage, "min", SdkConfig.getMinStorageSize(context));
        JsonUtil.put(storage, "ct", System.currentTimeMillis());
        JSONObject json = new JSONObject();
        // The storage entry is wrapped in a one-element array under "storage"; "min" is the
        // configured minimum from SdkConfig.
        JsonUtil.put(json, "storage", new JSONArray().put(storage));
        return json;
    }
}
