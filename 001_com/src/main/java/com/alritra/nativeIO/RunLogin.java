/*
 * Starts a login through the configured third SDK and turns the SDK's callback code into one of
 * three engine replies: success with the user JSON, back with the message, or failure with the
 * code and info.
 */
package com.alritra.nativeIO;

import com.alritra.gamecenter.android.thirdSDK.SDKLogin;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.libs.log.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Logs in through the login SDK named by the string resource alritra_login_sdk. The SDK reports
 * to the global login listeners; the one added here answers the engine once and goes away.
 */
class RunLogin implements RunCmd {

	@Override
	public void run(Map<String, Object> param) {
		// If the alritra_login_sdk resource is missing or names no registered SDK, sdk is null and
		// the call ends with only a log.
		SDKLogin sdk = LoginSDKs.get().getSDK(ThirdSDKManager.getString("alritra_login_sdk"));
		if (sdk == null) {
			Log.e(TAG, "no login sdk");
			return;
		}
		SDKCallBack.Login listener = new SDKCallBack.Login() {
			@Override
			public void callback(int code, String msg) {
				// The listener removes itself first, so it answers only one callback even if the
				// SDK reports again.
				SDKCallBacks.getIns().removeLoginListener(this);
				try {
					// Code 0 means msg is the user's JSON object and -1 means msg is plain text
					// sent as content; any other code, say 2 with "denied", goes out as
					// {"error":{"code":2,"info":"denied"}}.
					if (code == 0) {
						MapTool mapobj = new MapTool();
						mapobj.setCmd(NativeOut.nativeOutProtocol.login_success_ret);
						mapobj.set("user", new JSONObject(msg));
						NativeOut.onCallNativeFunction(mapobj.getJsonstr());
					} else if (code == -1) {
						MapTool mapobj = new MapTool();
						mapobj.setCmd(NativeOut.nativeOutProtocol.login_back_ret);
						mapobj.set("content", msg);
						NativeOut.onCallNativeFunction(mapobj.getJsonstr());
					} else {
						JSONObject error = new JSONObject().put("code", code).put("info", msg);
						NativeOut.returnFailedInfor(new JSONObject().put("error", error).toString(),
								NativeOut.nativeOutProtocol.login_failed_ret);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// The listener is added before login starts, so a callback that comes back at once is not
		// missed.
		SDKCallBacks.getIns().addLoginListener(listener);
		sdk.login(new LoginEventData.Login(Cocos2dxActivity.getContext(), listener));
	}
}
