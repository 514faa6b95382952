package com.alritra.nativeIO;

import org.json.JSONException;

import java.util.Map;

class RunSetMaxSimultaneousStreams implements RunCmd {
	/** How many sounds the engine plays at once (stand-in of the engine's sound setting). */
	static int maxSimultaneousStreams = 5;

	@Override
	public void run(Map<String, Object> param) {
		if (param.containsKey("value")) {
			maxSimultaneousStreams = (int) Double.parseDouble(param.get("value").toString());
			try {
				MapTool mapobj = new MapTool();
				mapobj.setCmd(NativeOut.nativeOutProtocol.set_max_simultaneous_streams_ret);
				mapobj.set("value", maxSimultaneousStreams);
				NativeOut.onCallNativeFunction(mapobj.getJsonstr());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
