package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;
import com.alritra.gamesdk.api.SDKCallBacks;

import org.json.JSONException;

import java.util.Map;

class RunLogoutAccount implements RunCmd {

	@Override
	public void run(Map<String, Object> param) {
		GamePlatform.getIns().signOut();
		// Code 3 tells the login listeners (the third SDK among them) that the user logged out.
		SDKCallBacks.getIns().getLoginListener().callback(3, "logout");
		try {
			MapTool mapobj = new MapTool();
			mapobj.setCmd(NativeOut.nativeOutProtocol.login_out_ret);
			NativeOut.onCallNativeFunction(mapobj.getJsonstr());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
