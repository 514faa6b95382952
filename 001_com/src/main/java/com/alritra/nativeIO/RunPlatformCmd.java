package com.alritra.nativeIO;

import com.alritra.libs.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The handlers whose work is the game platform's: its answer {"result":{...}} goes to the engine
 * as the success value with the result's fields, {"error":{...}} through returnFailedInfor as the
 * failure value (only logged when there is none).
 */
abstract class RunPlatformCmd implements RunCmd {

	/** The answer's result, or null when the platform answered an error. */
	static JSONObject result(String answer) throws JSONException {
		return new JSONObject(answer).optJSONObject("result");
	}

	static void answer(String answer, NativeOut.nativeOutProtocol success, NativeOut.nativeOutProtocol failed) {
		try {
			JSONObject result = result(answer);
			if (result == null) {
				if (failed != null) {
					NativeOut.returnFailedInfor(answer, failed);
				} else {
					Log.e(TAG, answer);
				}
				return;
			}
			MapTool mapobj = new MapTool();
			mapobj.setCmd(success);
			for (Iterator<String> it = result.keys(); it.hasNext();) {
				String key = it.next();
				mapobj.set(key, result.get(key));
			}
			NativeOut.onCallNativeFunction(mapobj.getJsonstr());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
