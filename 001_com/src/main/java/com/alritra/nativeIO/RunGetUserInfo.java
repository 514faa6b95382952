/*
 * Looks up platform users by id and answers with their data or with the failure value.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.List;
import java.util.Map;

class RunGetUserInfo extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		// uids is a JSON array of the users' ids (strings).
		if (param.containsKey("uids") && param.get("uids") instanceof List) {
			// A uids value that is not a list, such as a lone string, fails the check above and
			// gets no reply.
			String answer = GamePlatform.getIns().getUsers((List<?>) param.get("uids"));
			answer(answer, NativeOut.nativeOutProtocol.get_platform_user_success_ret, NativeOut.nativeOutProtocol.get_platform_user_failed_ret);
		}
	}
}
