package com.alritra.nativeIO;

import android.provider.Settings;

import com.alritra.libs.log.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.Map;

class RunGetWaterUDID implements RunCmd {

	@Override
	public void run(Map<String, Object> param) {
		// No reply value carries the device id; it is only logged.
		String udid = Settings.Secure.getString(Cocos2dxActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.d(TAG, "waterUDID=" + udid);
	}
}
