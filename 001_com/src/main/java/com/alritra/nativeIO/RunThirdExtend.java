/*
 * Records the ext string with the platform as "thirdExtend" and passes its answer, with the third
 * extend success and failure replies, to the inherited answer.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunThirdExtend extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		if (param.containsKey("ext")) {
			String answer = GamePlatform.getIns().record("thirdExtend", "ext", param.get("ext").toString());
			answer(answer, NativeOut.nativeOutProtocol.third_extend_success_ret, NativeOut.nativeOutProtocol.third_extend_failed_ret);
		}
	}
}
