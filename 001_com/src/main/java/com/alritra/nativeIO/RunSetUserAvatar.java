/*
 * Stores the picture at path as the player's "avatar" on the platform and answers with the
 * set_user_avatar success or failure value.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunSetUserAvatar extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		if (param.containsKey("path")) {
			String answer = GamePlatform.getIns().storePicture("avatar", param.get("path").toString());
			answer(answer, NativeOut.nativeOutProtocol.set_user_avatar_success_ret, NativeOut.nativeOutProtocol.set_user_avatar_failed_ret);
		}
	}
}
