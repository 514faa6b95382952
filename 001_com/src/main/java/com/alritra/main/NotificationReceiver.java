/*
 * Opens the main activity when a notification is tapped; a broadcast with any other action is
 * ignored.
 */
package com.alritra.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The tap on an alarm's notification: brings the main activity up.
 */
public class NotificationReceiver extends BroadcastReceiver {

	private static final String TAG = NotificationReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("notification_notification_action".equals(intent.getAction())) {
			Log.i(TAG, "notification tapped, key " + intent.getStringExtra("key"));
			Intent i = new Intent(context, AppActivity.class);
			// NEW_TASK is required to start an activity from a receiver's context, and
			// REORDER_TO_FRONT brings a running AppActivity forward instead of stacking another
			// one.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(i);
		}
	}

}
