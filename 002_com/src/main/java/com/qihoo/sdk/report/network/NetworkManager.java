/*
 * Uploads stored report data through an ordered list of senders chosen from a digit string in
 * SdkConfig. initProtocols builds that list and stores the application context in a static field
 * that attachHeader and sendCachedData read, so it must run before them. sendCachedData takes
 * pending lines from EventStore in order and hands each decoded JSON object to submitData.
 * submitData adds header fields through attachHeader, form-encodes the object with buildPostBody
 * and tries each sender in turn until one succeeds. A failing sender's mode and message are kept
 * in preferences and go into the header of the next attempt, while a success clears them and
 * increments the send count.
 */
package com.qihoo.sdk.report.network;

import android.content.Context;
import android.util.Log;

import com.global.dynamic.EmulatorCheck;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.DateRecord;
import com.qihoo.sdk.report.common.JsonUtil;
import com.qihoo.sdk.report.common.KeyValueStore;
import com.qihoo.sdk.report.common.PrefsUtils;
import com.qihoo.sdk.report.common.SdkConfig;
import com.qihoo.sdk.report.common.SessionTerminate;
import com.qihoo.sdk.report.common.StatUtils;
import com.qihoo.sdk.report.store.EventStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkManager {
    public static boolean enabled = true;

    private static Context appContext;

    /**
     * Reads the stored count of successful sends, which attachHeader writes into the header as tt;
     * if reading throws, 1 is returned instead.
     */
    public static long getSendCount(Context context) {
        try {
            return SdkConfig.getTimes(context);
        } catch (Exception e) {
            if (QHStatAgent.isLoggingEnabled()) {
                e.printStackTrace();
                StatUtils.logDebug("QHStatAgent", e.toString());
            }
            return 1;
        }
    }

    /**
     * Synchronized so that two threads cannot read the same value and both write back the same
     * incremented count.
     */
    public static synchronized void incrementSendCount(Context context) {
        SdkConfig.setTimes(context, SdkConfig.getTimes(context) + 1);
    }

    private static List protocols = new ArrayList();

    public static void initProtocols(Context context) {
        String requestProtocol = SdkConfig.getReportProtocol(context) + "";
        // Each of the first ten characters of the protocol string selects one sender, kept in that
        // order; for example "21" puts the dynamic sender first and the HTTP POST sender second,
        // while any digit other than 1 or 2 adds nothing.
        for (int i = 0; i < 10; i++) {
            NetworkSender protocol = createProtocol(context, requestProtocol, i);
            if (protocol == null) {
                continue;
            } else {
                protocols.add(protocol);
            }
        }
        StatUtils.logDebug("Network", "共有" + protocols.size() + "个协议");
        appContext = context.getApplicationContext();
    }

    private static NetworkSender createProtocol(Context context, String requestProtocol, int index) {
        NetworkSender protocol = null;
        if (requestProtocol == null) {
            return protocol;
        }
        // When index equals the length, the substring call below throws and the empty catch
        // returns null, so a string shorter than ten characters simply yields fewer senders.
        if (requestProtocol.length() < index) {
            return protocol;
        }
        try {
            Integer mode = Integer.parseInt(requestProtocol.substring(index, index + 1));
            switch (mode) {
                case 1:
                    protocol = HttpPostNetworkSender.getInstance(mode);
                    break;
                case 2:
                    protocol = DynamicNetworkSender.getInstance(mode);
                    break;
            }
        } catch (Exception e) {
        }
        return protocol;
    }

    public static boolean hasProtocols() {
        return protocols.size() != 0;
    }

    static String buildPostBody(JSONObject data)
            throws IOException {
        String content = data.toString();
        StatUtils.logDebug("sendData", content);
        // The JSON text is encoded with StatUtils.encode and sent as the content field of a form
        // body whose p field is sdk.
        content = "p=sdk&content=" + StatUtils.encode(content);
        StatUtils.logDebug("sendData", content);
        return content;
    }

    static JSONObject attachHeader(Context context, JSONObject data) {
        try {
            JSONObject header;
            // A header that is already present only gets its tt count refreshed; otherwise a full
            // client header is built, with its exception flag taken from whether data has an
            // "exception" key.
            if (data.has("header")) {
                header = data.getJSONObject("header");
                try {
                    header.put("tt", NetworkManager.getSendCount(appContext));
                } catch (Exception e) {
                    if (StatUtils.isBitSet(SdkConfig.getFeedback(appContext), 2))
                        QHStatAgent.onError(appContext, StatUtils.getStackTraceString(e),
                                "dcsdk");
                    e.printStackTrace();
                }
            } else {
                header = QHStatAgent.getClientDataJSONObject(appContext, data
                        .has("exception"));
                data.put("header", header);
            }
            // EC_Flag is 1 only while the emulator check runs, so if that check never returns, the
            // flag stays 1 and later calls skip the check.
            if (PrefsUtils.getLong(appContext, "EC_Flag", 0) == 0L) {
                PrefsUtils.putLong(appContext, "EC_Flag", 1);
                JsonUtil.put(header, "em", EmulatorCheck
                        .isEmulator(appContext));
                PrefsUtils.putLong(appContext, "EC_Flag", 0);
            }
            // Feedback bit 0 adds the last stored IP as LIP; bit 2, tested in the catch blocks,
            // reports caught errors through QHStatAgent.onError.
            if (StatUtils.isBitSet(SdkConfig.getFeedback(appContext), 0)) {
                JsonUtil.put(header, "LIP",
                        PrefsUtils.getString(appContext, "LastIP", null));
            }
            if (SdkConfig.getLimitLevel(appContext).isEnabled(12)) {
                JSONObject currentTerminate = SessionTerminate
                        .getCurrent(appContext);
                if (currentTerminate != null) {
                    boolean isSame = false;
                    // The current session-end record is appended unless the "terminate" array
                    // already holds an entry with the same session id, compared ignoring case.
                    JSONArray terminates = JsonUtil.getOrCreateArray(data, "terminate");
                    for (int i = 0; i < terminates.length(); i++) {
                        if (terminates.getJSONObject(i).getString(
                                "session").equalsIgnoreCase(
                                currentTerminate.getString("session"))) {
                            isSame = true;
                            break;
                        }
                    }

                    if (!isSame) {
                        terminates.put(currentTerminate);
                    }
                    // sn is updated only when the header already carries it, and it then becomes
                    // the number of terminate entries.
                    if (header.has("sn")) {
                        header.put("sn", terminates.length());
                    }
                } else {
                    StatUtils.logDebug("QHStatAgent", "currentTerminate is null");
                }
            }
            return data;
        } catch (Exception e) {
            if (StatUtils.isBitSet(SdkConfig.getFeedback(appContext), 2))
                QHStatAgent.onError(appContext, StatUtils.getStackTraceString(e),
                        "dcsdk");
        }
        return data;
    }

    /**
     * Always takes the first pending line (base64-gzipped JSON), decodes it, sends it and then
     * deletes it. Each pass either removes it or breaks, so the loop ends. Stopping on a failed
     * upload keeps the remaining lines for a later attempt.
     */
    public static void sendCachedData() {
        List lines = EventStore.listPending(appContext);
        while (lines != null && lines.size() != 0) {
            String line = (String) lines.get(0);
            JSONObject data = null;
            try {
                String fileData = StatUtils.gunzipBase64(line);
                // A line holding just "{}" is deleted without being sent.
                if (fileData.equals("{}")) {
                    lines.remove(line);
                    EventStore.deleteLine(appContext, line);
                    continue;
                }
                data = new JSONObject(fileData);
                StatUtils.logDebug("QHStatAgent", "FileData: " + data.toString());
            } catch (Exception ex) {
                // A line that cannot be decoded or parsed is deleted, so it cannot block the lines
                // queued after it.
                Log.e("error", "================================================");
                StatUtils.logDebug("QHStatAgent", line);
                ex.printStackTrace();
                lines.remove(line);
                EventStore.deleteLine(appContext, line);
                if (StatUtils.isBitSet(SdkConfig.getFeedback(appContext), 2))
                    QHStatAgent.onError(appContext, StatUtils.getStackTraceString(ex),
                            "dcsdk");
                continue;
            }
            if (data == null)
                break;
            try {
                if (submitData(appContext, data)) {
                    lines.remove(line);
                    EventStore.deleteLine(appContext, line);
                    QHStatAgent.setUploadFailed(false);
                } else {
                    QHStatAgent.setUploadFailed(true);
                    break;
                }
            } catch (Exception e) {
                if (QHStatAgent.isLoggingEnabled()) {
                    Log.w("QHStatAgent",
                            "Got exception while trying to submit event data: "
                                    + data.toString(), e);
                }
                QHStatAgent.setUploadFailed(true);
                break;
            }
        }
    }

    public static void flushCache() {
        sendCachedData();
    }

    /**
     * Synchronized, so header building, the pp/er preferences and the send count are handled by
     * one upload at a time. The method returns true only if some sender reports success; with no
     * senders it returns false without sending anything.
     */
    public static synchronized boolean submitData(Context context, JSONObject data) {
        if (!hasProtocols()) {
            Log.e("Network", "网络接口尚未初始化！");
            return false;
        }
        boolean isSend = false;
        try {
            data = attachHeader(context, data);
            for (NetworkSender sender : (List<NetworkSender>) protocols) {
                if (sender == null) {
                    continue;
                }
                StatUtils.logDebug("Network", "NetworkId:" + sender.getMode());
                try {
                    // Network_PP holds the mode of the last failing sender; when it is set, that
                    // mode and the stored error message are written into the header as pp and er.
                    long pp = PrefsUtils.getLong(context, "Network_PP", 0);
                    if (pp > 0) {
                        JsonUtil.putNestedExt(data, "header", "pp", pp);

                        String ER = PrefsUtils.getString(context, "Network_ER", null);
                        if (ER != null) {
                            // ASCII colons, double quotes, commas and square brackets in the
                            // message are swapped for full-width forms; for example, a,b becomes
                            // a，b.
                            ER = ER.replace(":", "：").replace("\"", "“").replace(",", "，").replace("[", "【").replace("]", "】");
                        }
                        JsonUtil.putNestedExt(data, "header", "er", ER);
                    }


                    // The body is rebuilt for each sender, so it includes the pp and er values
                    // written just above.
                    SendResult result = sender.send(context, buildPostBody(data));
                    if (result.isSuccess()) {
                        isSend = true;
                        try {
                            // After a success the send date, the count and the version name are
                            // recorded and the stored failure is cleared; errors in this
                            // bookkeeping are ignored, and the data still counts as sent.
                            DateRecord.saveDate(appContext, DateRecord.ThrottleKey.LastSendDate
                                    .name());
                            incrementSendCount(context);
                            PrefsUtils.remove(context, "Network_PP");
                            PrefsUtils.remove(context, "Network_ER");
                            KeyValueStore.put(context, "LastVersion", StatUtils
                                    .getVersionName(context));
                        } catch (Exception e) {

                        }
                        // The first successful sender ends the loop, so the senders after it act
                        // only as fallbacks.
                        break;
                    } else {
                        // Each failure overwrites the previous one, so only the latest failing
                        // sender and its message are kept.
                        PrefsUtils.putLong(context, "Network_PP", sender.getMode());
                        PrefsUtils.putString(context, "Network_ER", result.getMessage());
                    }
                } catch (Exception e) {

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return isSend;
    }
}
