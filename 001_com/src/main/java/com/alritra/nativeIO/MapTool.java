package com.alritra.nativeIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON answer for the engine: "cmd" names the nativeOutProtocol, the other keys are
 * its values.
 */
public class MapTool {
	private final JSONObject json = new JSONObject();

	public void setCmd(NativeOut.nativeOutProtocol cmd) throws JSONException {
		json.put("cmd", cmd.name());
	}

	public void set(String key, Object value) throws JSONException {
		json.put(key, value);
	}

	public String getJsonstr() {
		return json.toString();
	}
}
