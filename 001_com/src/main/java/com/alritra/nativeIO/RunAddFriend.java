/*
 * Sends a friend request for uid through the platform; RunPlatformCmd.answer turns the platform's
 * JSON into the success or failure value.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunAddFriend extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		if (param.containsKey("uid")) {
			String answer = GamePlatform.getIns().addFriend(param.get("uid").toString());
			answer(answer, NativeOut.nativeOutProtocol.add_friend_success_ret, NativeOut.nativeOutProtocol.add_friend_failed_ret);
		}
	}
}
