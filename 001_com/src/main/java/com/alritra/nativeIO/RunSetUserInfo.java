/*
 * Sends the engine's profile fields to the platform as one JSON object and answers with the
 * set_user_info success or failure value.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

class RunSetUserInfo extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		// Every key but cmd is a profile field.
		Map<String, Object> fields = new HashMap<String, Object>(param);
		fields.remove("cmd");
		// A call that carries only cmd has no fields left, so nothing is sent and the engine gets
		// no reply.
		if (!fields.isEmpty()) {
			String answer = GamePlatform.getIns().setUserInfo(new JSONObject(fields));
			answer(answer, NativeOut.nativeOutProtocol.set_user_info_success_ret, NativeOut.nativeOutProtocol.set_user_info_failed_ret);
		}
	}
}
