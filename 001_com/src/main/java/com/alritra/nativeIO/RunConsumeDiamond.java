/*
 * Spends diamonds through the platform and answers with the consume_diamond success or failure
 * value.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunConsumeDiamond extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		if (param.containsKey("count")) {
			// Parsing through double accepts both "5" and "5.0" as 5, and the cast truncates, so
			// "2.9" spends 2.
			String answer = GamePlatform.getIns().consumeDiamonds((int) Double.parseDouble(param.get("count").toString()));
			answer(answer, NativeOut.nativeOutProtocol.consume_diamond_success_ret, NativeOut.nativeOutProtocol.consume_diamond_failed_ret);
		}
	}
}
