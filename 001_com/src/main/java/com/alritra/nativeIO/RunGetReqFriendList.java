/*
 * Fetches the pending friend requests without parameters and answers with the get_friend_req_list
 * success or failure value.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunGetReqFriendList extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		answer(GamePlatform.getIns().getFriendRequests(), NativeOut.nativeOutProtocol.get_friend_req_list_success_ret, NativeOut.nativeOutProtocol.get_friend_req_list_failed_ret);
	}
}
