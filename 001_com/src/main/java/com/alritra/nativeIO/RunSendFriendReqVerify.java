package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunSendFriendReqVerify extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		// agree is true to accept the request of uid, false to refuse it.
		if (param.containsKey("uid") && param.containsKey("agree")) {
			String answer = GamePlatform.getIns().verifyFriendRequest(param.get("uid").toString(),
					Boolean.parseBoolean(param.get("agree").toString()));
			answer(answer, NativeOut.nativeOutProtocol.send_friend_request_verify_success_ret, NativeOut.nativeOutProtocol.send_friend_request_verify_failed_ret);
		}
	}
}
