package com.alritra.gamesdk.event.data;

import android.content.Context;

import com.alritra.gamesdk.api.SDKCallBack;

/**
 * Stand-in for the game platform SDK's login event data.
 */
public class LoginEventData {
	public static class Login {
		public Context context;
		public SDKCallBack.Login login;

		public Login(Context context, SDKCallBack.Login login) {
			this.context = context;
			this.login = login;
		}
	}
}
