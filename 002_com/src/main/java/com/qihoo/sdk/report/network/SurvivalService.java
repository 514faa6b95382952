/*
 * Runs as a started service that submits one survival record, stamped with the current time, on a
 * background thread named QHStatAgent_Survival. Both send timestamps are saved only when the
 * submission succeeds. The service then stops for the start it served. Protocols are set up first
 * if none exist, because submitData sends through them.
 */
package com.qihoo.sdk.report.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.sdk.report.common.DateRecord;
import com.qihoo.sdk.report.common.JsonUtil;
import com.qihoo.sdk.report.common.StatUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the survival record ({"survival":[{"ct":...}]} under the client header) once; on success
 * the send is recorded (SurvivalSendDate, SurvivalSendTime). Stops itself afterwards.
 */
public class SurvivalService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!NetworkManager.hasProtocols()) {
                        NetworkManager.initProtocols(context);
                    }
                    JSONObject record = new JSONObject();
                    JsonUtil.put(record, "ct", System.currentTimeMillis());
                    JSONObject data = new JSONObject();
                    JsonUtil.put(data, "survival", new JSONArray().put(record));
                    if (NetworkManager.submitData(context, data)) {
                        DateRecord.saveDate(context, DateRecord.ThrottleKey.SurvivalSendDate.name());
                        DateRecord.saveDate(context, DateRecord.ThrottleKey.SurvivalSendTime.name());
                    }
                } catch (Exception e) {
                    StatUtils.logDebug("SurvivalService", e.toString());
                }
                // Called after the catch, so it runs even when submission fails. With this startId
                // it stops the service only if no later start request has arrived.
                stopSelf(startId);
            }
        }, "QHStatAgent_Survival").start();
        // Not sticky, so a killed process does not get the service restarted to send again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
