/*
 * Records a click event in the statistics SDK and sends no reply to the engine.
 */
package com.alritra.nativeIO;

import com.alritra.main.AppContext;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.Map;

class RunClickStat implements RunCmd {

	@Override
	public void run(Map<String, Object> param) {
		// label is optional.
		if (param.containsKey("eventId")) {
			// Without eventId nothing is recorded, so a label on its own is ignored.
			String eventId = param.get("eventId").toString();
			if (param.containsKey("label")) {
				QHStatAgent.onEvent(AppContext.getIns(), eventId, param.get("label").toString(), 1);
			} else {
				QHStatAgent.onEvent(AppContext.getIns(), eventId);
			}
		}
	}
}
