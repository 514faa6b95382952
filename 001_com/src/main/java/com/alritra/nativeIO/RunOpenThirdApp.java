/*
 * Launches another installed app by package name, then tells the engine through
 * user_enter_third_apk that the user entered it.
 */
package com.alritra.nativeIO;

import android.content.Context;
import android.content.Intent;

import com.alritra.libs.log.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;

import java.util.Map;

class RunOpenThirdApp implements RunCmd {

	@Override
	public void run(Map<String, Object> param) {
		if (param.containsKey("packageName")) {
			String packageName = param.get("packageName").toString();
			Context context = Cocos2dxActivity.getContext();
			// getLaunchIntentForPackage returns null when the package is not installed or has no
			// launcher activity; in that case the call only logs and the engine gets no reply.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if (intent == null) {
				Log.e(TAG, "no launcher activity in " + packageName);
				return;
			}
			context.startActivity(intent);
			try {
				MapTool mapobj = new MapTool();
				mapobj.setCmd(NativeOut.nativeOutProtocol.user_enter_third_apk);
				mapobj.set("packageName", packageName);
				NativeOut.onCallNativeFunction(mapobj.getJsonstr());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
