/*
 * Registers one broadcast receiver for connectivity changes and screen on and off, and forwards
 * each broadcast to the matching listener method. Every call reports whether a network is up and
 * its class as computed by StatUtils.getNetworkClass at the time of the broadcast.
 */
package com.qihoo.sdk.report.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Tells a listener of connectivity changes and of the screen going on or off, with whether a
 * network is available and its class (StatUtils.getNetworkClass).
 */
public class NetworkMonitor {

    public interface NetworkListener {
        void onConnectivityChanged(boolean networkIsAvailable, int networkClass);

        void onScreenOn(boolean networkIsAvailable, int networkClass);

        void onScreenOff(boolean networkIsAvailable, int networkClass);
    }

    /**
     * Each call registers a new receiver with the given context, so calling it twice gives the
     * listener each event twice.
     */
    public static void register(Context context, final NetworkListener listener) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The class is read again on every broadcast; -1 means no connected network, so
                // available is false only then.
                int networkClass = StatUtils.getNetworkClass(context);
                boolean available = networkClass != -1;
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    listener.onScreenOn(available, networkClass);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    listener.onScreenOff(available, networkClass);
                } else {
                    listener.onConnectivityChanged(available, networkClass);
                }
            }
        }, filter);
    }
}
