/*
 * Sets the player's headUrl profile field from url through setUserInfo and answers with the
 * set_pre_head success or failure value.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

class RunSetUserPreHeadUrl extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		if (param.containsKey("url")) {
			// The value goes in as parsed, without toString, so it keeps its JSON type.
			JSONObject fields = new JSONObject(Collections.singletonMap("headUrl", param.get("url")));
			answer(GamePlatform.getIns().setUserInfo(fields), NativeOut.nativeOutProtocol.set_pre_head_success_ret, NativeOut.nativeOutProtocol.set_pre_head_failed_ret);
		}
	}
}
