/*
 * Stores one custom event on the thread of a handler the caller supplies, so the caller does not
 * wait on building the event JSON or writing the file. In debug mode with a network available,
 * reporting starts right after the event is stored.
 */
package com.qihoo.sdk.report.controller;

import android.content.Context;
import android.os.Handler;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.DeviceInfoCollector;
import com.qihoo.sdk.report.common.StatUtils;
import com.qihoo.sdk.report.objects.EventInfo;
import com.qihoo.sdk.report.store.EventStore;

/**
 * Stores events on the given handler's thread; in debug mode each one is uploaded at once.
 */
public class EventPoster {

    public static void postEvent(Handler handler, final Context context, final EventInfo event,
                                 final QHStatAgent.DataUploadLevel level) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventStore.store(context, DeviceInfoCollector.buildEventJson(event), false, level);
                // An upload starts here only when debug mode and a network are both present;
                // otherwise the event stays stored until a regular upload sends it.
                if (QHStatAgent.isDebugMode(context) && StatUtils.isNetworkAvailable(context)) {
                    StatUtils.startReporting(context, true);
                }
            }
        });
    }
}
