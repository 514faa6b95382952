/*
 * Pays for productId through the platform like the buy handlers and answers with the pay_diamond
 * success or failure value.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunPayDiamond extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		if (param.containsKey("productId")) {
			String answer = GamePlatform.getIns().pay(param.get("productId").toString());
			answer(answer, NativeOut.nativeOutProtocol.pay_diamond_success_ret, NativeOut.nativeOutProtocol.pay_diamond_failed_ret);
		}
	}
}
