/*
 * Passes the engine's log text to the platform's record call and sends the platform's answer back
 * as report_client_instant_log.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class ClientInstantLog extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		// The one reply value serves both outcomes.
		if (param.containsKey("log")) {
			// toString turns any parsed value, a number included, into the text that is recorded.
			String answer = GamePlatform.getIns().record("log", "log", param.get("log").toString());
			answer(answer, NativeOut.nativeOutProtocol.report_client_instant_log, NativeOut.nativeOutProtocol.report_client_instant_log);
		}
	}
}
