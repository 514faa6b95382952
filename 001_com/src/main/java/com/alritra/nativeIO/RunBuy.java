/*
 * Pays for productId through the platform and answers with buy_success_ret carrying the result's
 * fields, or buy_failed_ret with the error.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunBuy extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		if (param.containsKey("productId")) {
			String answer = GamePlatform.getIns().pay(param.get("productId").toString());
			answer(answer, NativeOut.nativeOutProtocol.buy_success_ret, NativeOut.nativeOutProtocol.buy_failed_ret);
		}
	}
}
