package com.alritra.nativeIO;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alritra.libs.log.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.Map;

/**
 * Listens for the home key (ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey"); no reply value
 * matches, so a press is only logged. RunUnregisterHomeKeyReceiver removes the receiver.
 */
class RunRegisterHomeKeyReceiver implements RunCmd {
	static BroadcastReceiver receiver = null;

	@Override
	public void run(Map<String, Object> param) {
		if (receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("homekey".equals(intent.getStringExtra("reason"))) {
					Log.d(TAG, "home key pressed");
				}
			}
		};
		Cocos2dxActivity.getContext().getApplicationContext().registerReceiver(receiver,
				new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
}
