package com.qihoo.sdk.report.objects;

import android.content.Context;

import com.qihoo.sdk.report.common.SessionTerminate;

import java.util.HashMap;

/**
 * One custom event as the app gave it, with the time and session it happened in.
 */
public class EventInfo {
    public final String eventId;
    public final String label;
    public final HashMap content;
    public final int count;
    public final Long duration;
    public final long time;
    public final String sessionKey;

    public EventInfo(String eventId, String label, HashMap content, int count, Long duration, Context context) {
        this.eventId = eventId;
        this.label = label;
        this.content = content;
        this.count = count;
        this.duration = duration;
        this.time = System.currentTimeMillis();
        this.sessionKey = SessionTerminate.currentSessionKey(context);
    }
}
