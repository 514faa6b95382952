package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;
import com.alritra.libs.log.Log;

import java.util.Map;

class RunInviteFriend implements RunCmd {

	@Override
	public void run(Map<String, Object> param) {
		// There is no reply value; the platform's answer is only logged.
		if (param.containsKey("uid")) {
			Log.d(TAG, "inviteFriend: " + GamePlatform.getIns().invite("uid", param.get("uid").toString()));
		}
	}
}
