/*
 * Invites a contact by mobile number through the platform and answers the engine with the success
 * or failure value.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class InviteFriendContact extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		// Without a mobile key there is no call and no reply.
		if (param.containsKey("mobile")) {
			String answer = GamePlatform.getIns().invite("mobile", param.get("mobile").toString());
			answer(answer, NativeOut.nativeOutProtocol.invite_contact_friend_success_ret, NativeOut.nativeOutProtocol.invite_contact_friend_fail_ret);
		}
	}
}
