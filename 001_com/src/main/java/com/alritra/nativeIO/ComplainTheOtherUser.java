/*
 * Files a complaint about another user with the platform and tells the engine whether it
 * succeeded.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class ComplainTheOtherUser extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		// Both uid and reason must be present, or the engine gets no reply at all.
		if (param.containsKey("uid") && param.containsKey("reason")) {
			String answer = GamePlatform.getIns().record("complaint", "uid", param.get("uid").toString(), "reason", param.get("reason").toString());
			answer(answer, NativeOut.nativeOutProtocol.complain_the_other_user_succ, NativeOut.nativeOutProtocol.complain_the_other_user_fail);
		}
	}
}
