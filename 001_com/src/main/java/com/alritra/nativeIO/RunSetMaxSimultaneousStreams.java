/*
 * Sets the maximum of simultaneous streams from value, then replies with what the getter returns
 * after the change.
 */
package com.alritra.nativeIO;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;

import java.util.Map;

class RunSetMaxSimultaneousStreams implements RunCmd {

	@Override
	public void run(Map<String, Object> param) {
		if (param.containsKey("value")) {
			// "4" and "4.0" both set 4, and the cast truncates "4.7" to 4.
			Cocos2dxActivity.setMaxSimultaneousStreams((int) Double.parseDouble(param.get("value").toString()));
			try {
				MapTool mapobj = new MapTool();
				mapobj.setCmd(NativeOut.nativeOutProtocol.set_max_simultaneous_streams_ret);
				mapobj.set("value", Cocos2dxActivity.getMaxSimultaneousStreams());
				NativeOut.onCallNativeFunction(mapobj.getJsonstr());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
