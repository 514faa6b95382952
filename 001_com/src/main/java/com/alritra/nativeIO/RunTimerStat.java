/*
 * Reports a timed event to QHStatAgent with a count of 1, and only when eventId, label and
 * duration are all given.
 */
package com.alritra.nativeIO;

import com.alritra.main.AppContext;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.Map;

class RunTimerStat implements RunCmd {

	@Override
	public void run(Map<String, Object> param) {
		// duration is in milliseconds.
		if (param.containsKey("eventId") && param.containsKey("label") && param.containsKey("duration")) {
			// Going through double accepts text such as "1500.7", which is truncated to 1500.
			long duration = (long) Double.parseDouble(param.get("duration").toString());
			QHStatAgent.onEvent(AppContext.getIns(), param.get("eventId").toString(), param.get("label").toString(), 1, duration);
		}
	}
}
