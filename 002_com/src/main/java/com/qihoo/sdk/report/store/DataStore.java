package com.qihoo.sdk.report.store;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.config.ReportLevel;

import java.util.List;

import org.json.JSONObject;

/**
 * Persistence contract for pending report data. Stored items are identified by the file string
 * that is passed to deleteFile and markUploaded.
 */
public interface DataStore {

    public void saveEvent(Context context, JSONObject session, long size, QHStatAgent.DataUploadLevel uploadLevel);

    public void saveSessionData(Context context, String eventId, String segmentation, JSONObject eventJson, QHStatAgent.DataUploadLevel uploadLevel);

    public void saveData(Context context, String tag, JSONObject data, QHStatAgent.DataUploadLevel uploadLevel);

    public void deleteFile(Context context, String file);

    public List listPending(Context context);

    public boolean hasPending(Context context);

    public void markUploaded(Context context, String file);

    public void setConfig(Context context, ReportLevel level);
}
