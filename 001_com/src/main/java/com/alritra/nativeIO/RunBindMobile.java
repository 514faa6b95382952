package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunBindMobile extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		// A failure has no reply value; it is only logged.
		if (param.containsKey("mobile")) {
			String answer = GamePlatform.getIns().bindMobile(param.get("mobile").toString());
			answer(answer, NativeOut.nativeOutProtocol.bind_mobile_success, null);
		}
	}
}
