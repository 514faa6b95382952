/*
 * Fetches the friend list, which needs no parameters, and answers with its result fields or with
 * the error.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunGetFriendList extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		answer(GamePlatform.getIns().getFriends(), NativeOut.nativeOutProtocol.get_friend_list_success_ret, NativeOut.nativeOutProtocol.get_friend_list_failed_ret);
	}
}
