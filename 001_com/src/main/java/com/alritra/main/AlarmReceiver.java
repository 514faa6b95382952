/*
 * Reacts to the "notification_alarm_action" broadcast and ignores every other action. It reads the
 * "content" and "key" extras and posts a notification showing that content. Tapping the
 * notification sends a "notification_notification_action" broadcast with the same key to
 * NotificationReceiver. After posting, the key is removed from NotificationCenter.
 */
package com.alritra.main;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alritra.texas.ssjj.R;

public class AlarmReceiver extends BroadcastReceiver {

	private static final String TAG = AlarmReceiver.class.getSimpleName();

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// The constant comes first in the comparison, so an intent with no action simply fails the
		// check and does not throw.
		if ("notification_alarm_action".equals(intent.getAction())) {

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			String notifyContent = intent.getStringExtra("content");
			String key = intent.getStringExtra("key");
			Log.e(TAG, "receive alarm with key" + key + " content: "
					+ notifyContent);

			Intent i = new Intent(context, NotificationReceiver.class);
			i.setAction("notification_notification_action");
			i.putExtra("key", key);
			// Request code 0 and the same action and target give every alarm the same
			// PendingIntent. FLAG_UPDATE_CURRENT overwrites its extras, so the tap carries the key
			// of the most recent alarm.
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder builder = new Notification.Builder(context)
					.setSmallIcon(R.drawable.icon).setContentTitle(notifyContent)
					.setDefaults(Notification.DEFAULT_ALL)
					.setContentText(notifyContent).setContentIntent(sender);
			Notification notification = builder.getNotification();
			
			// The fixed id 1 makes each new alarm replace the notification already shown instead
			// of adding another.
			notificationManager.notify(1, notification);

			NotificationCenter.getInstance().removeFromMap(key);

		}
	}

}
