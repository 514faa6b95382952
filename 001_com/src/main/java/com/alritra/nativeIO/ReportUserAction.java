/*
 * Forwards the engine's action name to the statistics SDK as an event, with no reply to the
 * engine.
 */
package com.alritra.nativeIO;

import com.alritra.main.AppContext;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.Map;

class ReportUserAction implements RunCmd {

	@Override
	public void run(Map<String, Object> param) {
		if (param.containsKey("action")) {
			QHStatAgent.onEvent(AppContext.getIns(), param.get("action").toString());
		}
	}
}
