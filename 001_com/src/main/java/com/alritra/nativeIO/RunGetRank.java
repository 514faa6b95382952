/*
 * Asks the platform for the rank of the engine's score and answers with the rank list success or
 * failure value.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunGetRank extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		if (param.containsKey("score")) {
			// score is parsed from its text, so "120" and 120 both become 120.0.
			String answer = GamePlatform.getIns().getRank(Double.parseDouble(param.get("score").toString()));
			answer(answer, NativeOut.nativeOutProtocol.get_rank_list_success_ret, NativeOut.nativeOutProtocol.get_rank_list_failed_ret);
		}
	}
}
