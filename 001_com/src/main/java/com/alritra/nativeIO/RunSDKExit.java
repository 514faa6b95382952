/*
 * Passes the exit to the engine as user_click_exit_in_sdk, but only when the app is set up to use
 * the third SDK's own exit.
 */
package com.alritra.nativeIO;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.libs.log.Log;

import org.json.JSONException;

import java.util.Map;

class RunSDKExit implements RunCmd {

	@Override
	public void run(Map<String, Object> param) {
		// The string resource alritra_third_exit says whether the third SDK shows its own exit.
		if (!Boolean.parseBoolean(ThirdSDKManager.getString("alritra_third_exit"))) {
			// A missing resource gives null and parseBoolean(null) is false, so the engine gets no
			// reply; only "true", in any letter case, gets through.
			Log.d(TAG, "the third SDK has no exit of its own");
			return;
		}
		try {
			MapTool mapobj = new MapTool();
			mapobj.setCmd(NativeOut.nativeOutProtocol.user_click_exit_in_sdk);
			NativeOut.onCallNativeFunction(mapobj.getJsonstr());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
