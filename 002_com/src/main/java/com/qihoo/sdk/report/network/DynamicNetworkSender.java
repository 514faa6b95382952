package com.qihoo.sdk.report.network;

import android.content.Context;

import com.global.dynamic.patch.PluginInfo;
import com.global.dynamic.patch.PluginLoader;
import com.global.iface.RequestEvent;
import com.qihoo.sdk.report.common.SdkConfig;

/**
 * Sends through the network plug-in (asset plugins/dcnet.jar, copied once per app version, signed
 * with the expected certificate): its entry class's static send(Context, String url, String body,
 * RequestEvent) answers onResponse on success, onErrorResponse with a message on failure. Without
 * a loaded plug-in the send fails, so the next sender in the protocol (HTTP POST) is used.
 */
public class DynamicNetworkSender implements NetworkSender {
    static final String PLUGIN_ID = "dcnet";
    static final String PLUGIN_ASSET = "plugins/dcnet.jar";
    static final String PLUGIN_ENTRY = "com.global.dynamic.NetPlugin";

    private static DynamicNetworkSender instance;
    private final int mode;

    private DynamicNetworkSender(int mode) {
        this.mode = mode;
    }

    public static synchronized DynamicNetworkSender getInstance(int mode) {
        if (instance == null) {
            instance = new DynamicNetworkSender(mode);
        }
        return instance;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public SendResult send(Context context, String body) {
        final SendResult result = new SendResult();
        result.setMessage("plugin not loaded");
        try {
            PluginInfo plugin = PluginLoader.getInstance().loadPlugin(context, PLUGIN_ID,
                    context.getFilesDir().getAbsolutePath() + "/" + PLUGIN_ID + ".jar", PLUGIN_ENTRY,
                    PLUGIN_ID, PLUGIN_ASSET);
            if (plugin == null || plugin.getEntryClass() == null) {
                return result;
            }
            plugin.getEntryClass().getMethod("send", Context.class, String.class, String.class, RequestEvent.class)
                    .invoke(null, context, SdkConfig.plogUrl, body, new RequestEvent() {
                        @Override
                        public void onResponse(String path) {
                            result.setSuccess(true);
                            result.setMessage("");
                        }

                        @Override
                        public void onErrorResponse(String msg) {
                            result.setSuccess(false);
                            result.setMessage(msg);
                        }
                    });
        } catch (Exception e) {
            result.setMessage(e.toString());
        }
        return result;
    }
}
