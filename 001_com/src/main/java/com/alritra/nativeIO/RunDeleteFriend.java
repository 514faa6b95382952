/*
 * Removes uid from the friend list through the platform and answers the engine with the
 * delete_friend success or failure value.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunDeleteFriend extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		if (param.containsKey("uid")) {
			String answer = GamePlatform.getIns().deleteFriend(param.get("uid").toString());
			answer(answer, NativeOut.nativeOutProtocol.delete_friend_success_ret, NativeOut.nativeOutProtocol.delete_friend_failed_ret);
		}
	}
}
