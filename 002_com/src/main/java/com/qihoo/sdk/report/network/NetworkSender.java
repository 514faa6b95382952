package com.qihoo.sdk.report.network;

import android.content.Context;

/**
 * One way of sending a form body to the collector; the mode is its digit in the report protocol.
 */
public interface NetworkSender {
    int getMode();

    SendResult send(Context context, String body);
}
