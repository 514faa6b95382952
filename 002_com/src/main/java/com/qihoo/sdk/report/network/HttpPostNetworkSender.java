/*
 * Sends a report body as one form-encoded HTTP POST to the configured collector URL and turns the
 * outcome into a SendResult. One instance is created lazily per process, and the first getInstance
 * call fixes its mode. Each send opens a new connection and disconnects it in finally, so no
 * connection outlives the call.
 */
package com.qihoo.sdk.report.network;

import android.content.Context;

import com.qihoo.sdk.report.common.SdkConfig;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts the form body to SdkConfig.plogUrl; HTTP 200 is success.
 */
public class HttpPostNetworkSender implements NetworkSender {
    private static HttpPostNetworkSender instance;
    private final int mode;

    private HttpPostNetworkSender(int mode) {
        this.mode = mode;
    }

    /**
     * Once the instance exists, any mode passed on later calls is ignored.
     */
    public static synchronized HttpPostNetworkSender getInstance(int mode) {
        if (instance == null) {
            instance = new HttpPostNetworkSender(mode);
        }
        return instance;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public SendResult send(Context context, String body) {
        SendResult result = new SendResult();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(SdkConfig.plogUrl).openConnection();
            // Connecting and reading are each capped at 15 seconds, which bounds how long a send
            // can block the calling thread in each phase.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = conn.getResponseCode();
            result.setSuccess(code == HttpURLConnection.HTTP_OK);
            if (code != HttpURLConnection.HTTP_OK) {
                result.setMessage("HTTP " + code);
            }
        } catch (Exception e) {
            // Success is not set on this path, and the message carries the exception text, such as
            // a timeout or a refused connection.
            result.setMessage(e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
}
