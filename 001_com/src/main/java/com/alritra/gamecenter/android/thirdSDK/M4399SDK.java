/*
 * Adapts M4399 to the SDKLogin lifecycle. At application creation it registers itself with
 * LoginSDKs under "4399". At activity creation it builds and initializes an M4399 with the
 * "m4399_appKey" value from ThirdSDKManager. login and switchLogin are forwarded to that instance.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.gamecenter.android.third.M4399;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.event.data.LoginEventData;

public class M4399SDK implements SDKLogin {
	private String sdkName = "m4399";
	private M4399 m4399 = null;

	@Override
	public void onAttachBaseContext(Context base, Application app) {

	}
	
	@Override
	public void onApplicationCreate(Application app) {
		LoginSDKs.get().regist("4399", this);
	}

	/**
	 * m4399 is null until this runs, so login and switchLogin need onActivityCreate to have been
	 * called first. Each call replaces the instance and runs init again.
	 */
	@Override
	public void onActivityCreate(Activity activity) {
		String appKey = ThirdSDKManager.getString("m4399_appKey");
		m4399 = new M4399();
		m4399.init(activity, appKey);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public void login(LoginEventData.Login login) {
		m4399.login(login);
	}

	@Override
	public void switchLogin(LoginEventData.Login login) {
		// Only the event's callback is passed on, not its context, so unlike login no pre-login
		// activity is finished here.
		m4399.switchLogin(login.login);
	}

}
