package com.alritra.nativeIO;

import android.content.Intent;
import android.net.Uri;

import com.alritra.gamesdk.android.GamePlatform;
import com.alritra.libs.log.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Opens the platform's forum page for the signed-in user in a browser, then tells the engine.
 */
class RunShowForum implements RunCmd {

	@Override
	public void run(Map<String, Object> param) {
		show("bbs", NativeOut.nativeOutProtocol.show_bbs_back_ret);
	}

	/** Opens the platform's page of that name in a browser, then answers the engine with reply. */
	static void show(String page, NativeOut.nativeOutProtocol reply) {
		String answer = GamePlatform.getIns().getPageUrl(page);
		try {
			JSONObject result = RunPlatformCmd.result(answer);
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
