/*
 * Binds the user id given as "wkLiveYid" through the SELVEVEL singleton; a request without that
 * key does nothing.
 */
package com.alritra.nativeIO;

import com.alritra.libs.log.Log;
import com.selvevel.data.user.callback.WKBindUserCallback;
import com.syneria.sdk.SELVEVEL;

import java.util.Map;

class RunWKLiveBindUser implements RunCmd {

	@Override
	public void run(Map<String, Object> param) {
		if (param.containsKey("wkLiveYid")) {
			final String wkLiveYid = param.get("wkLiveYid").toString();
			// Both outcomes are only logged; no result is sent back through NativeOut, so the
			// caller gets no reply.
			WKBindUserCallback bindUserCallback = new WKBindUserCallback() {
				@Override
				public void onUserInfoAuthError(int errorType, String errorCode, String error) {
					Log.d(TAG,"绑定用户信息错误，type="+errorType+", errorCode="+errorCode+", error =" + error);
				}

				@Override
				public void onUserInfoAuthSuccess(String yid, boolean isNewUser) {
					Log.d(TAG,"绑定用户信息成功");
				}
			};
			//绑定用户信息
			SELVEVEL.getInstance().bindUser(wkLiveYid, bindUserCallback);
		}
	}
}
