package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;
import com.alritra.main.AppContext;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.Map;

class RunInitSdk implements RunCmd {

	@Override
	public void run(Map<String, Object> param) {
		// Both keys are required; the platform and the statistics SDK take the same two values.
		if (param.containsKey("appKey") && param.containsKey("channel")) {
			String appKey = param.get("appKey").toString();
			String channel = param.get("channel").toString();
			GamePlatform.getIns().init(appKey, channel);
			QHConfig.setAppkey(AppContext.getIns(), appKey);
			QHStatAgent.setChannel(AppContext.getIns(), channel);
		}
	}
}
