/*
 * Reports the player's latitude and longitude to the platform and answers with the report_lbs
 * success or failure value.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunReportLBS extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		if (param.containsKey("lat") && param.containsKey("lng")) {
			// Both coordinates are parsed from text, so "31.2" and 31.2 give the same double.
			String answer = GamePlatform.getIns().reportLocation(Double.parseDouble(param.get("lat").toString()),
					Double.parseDouble(param.get("lng").toString()));
			answer(answer, NativeOut.nativeOutProtocol.report_lbs_success_ret, NativeOut.nativeOutProtocol.report_lbs_failed_ret);
		}
	}
}
