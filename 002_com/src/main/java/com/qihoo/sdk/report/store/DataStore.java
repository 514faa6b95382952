package com.qihoo.sdk.report.store;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.config.ReportLevel;

import java.util.List;

import org.json.JSONObject;

/**
 * Persistence contract for pending report data. A pending item is identified by its stored line,
 * which is passed to deleteLine; markUploaded takes a record key such as "event".
 */
public interface DataStore {

    public void saveEvent(Context context, JSONObject header, long type, QHStatAgent.DataUploadLevel uploadLevel);

    public void saveSessionData(Context context, String tag, String sessionKey, JSONObject eventJson, QHStatAgent.DataUploadLevel uploadLevel);

    public void saveData(Context context, String tag, JSONObject data, QHStatAgent.DataUploadLevel uploadLevel);

    public void deleteLine(Context context, String line);

    public List listPending(Context context);

    public boolean isEmpty(Context context);

    public void markUploaded(Context context, String tag);

    public void setConfig(Context context, ReportLevel level);
}
