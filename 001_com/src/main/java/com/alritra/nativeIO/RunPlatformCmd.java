package com.alritra.nativeIO;

import android.content.Intent;
import android.net.Uri;

import com.alritra.libs.log.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The handlers whose work is the game platform's: its answer {"result":{...}} goes to the engine
 * as the success value with the result's fields, {"error":{...}} through returnFailedInfor as the
 * failure value (only logged when there is none).
 */
abstract class RunPlatformCmd implements RunCmd {

	static void answer(String answer, NativeOut.nativeOutProtocol success, NativeOut.nativeOutProtocol failed) {
		try {
			JSONObject result = new JSONObject(answer).optJSONObject("result");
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

	/** Opens the answer's page URL in a browser, then sends reply alone (an error is only logged). */
	static void openPage(String answer, NativeOut.nativeOutProtocol reply) {
		try {
			JSONObject result = new JSONObject(answer).optJSONObject("result");
			if (result == null) {
				Log.e(TAG, answer);
				return;
			}
			Cocos2dxActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getString("url"))));
			MapTool mapobj = new MapTool();
			mapobj.setCmd(reply);
			NativeOut.onCallNativeFunction(mapobj.getJsonstr());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
