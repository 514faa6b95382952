package com.alritra.gamesdk.android;

import android.os.Bundle;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;

import org.json.JSONObject;

/**
 * Stand-in for the game platform's sign-in with a third-party account: the platform stand-in signs
 * the id in and the global login listener (and the given callback, if any) gets code 0 with the
 * user as JSON.
 */
public class SDKSnsLogin {
	private static final SDKSnsLogin ins = new SDKSnsLogin();

	public static SDKSnsLogin getIns() {
		return ins;
	}

	public void snsLogin(String id, String token, Bundle info, SDKCallBack.Login callback) {
		JSONObject user = GamePlatform.getIns().signIn(id, info);
		SDKCallBacks.getIns().getLoginListener().callback(0, user.toString());
		if (callback != null) {
			callback.callback(0, user.toString());
		}
	}
}
