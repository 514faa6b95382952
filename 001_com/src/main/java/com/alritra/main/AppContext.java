package com.alritra.main;

import android.app.Application;
import android.content.Context;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;

/**
 * The Application: the program's start. It hands its lifecycle to the third SDKs.
 */
public class AppContext extends Application {
	private static AppContext ins = null;

	public static AppContext getIns() {
		return ins;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		ThirdSDKManager.onAttachBaseContext(base, this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ins = this;
		ThirdSDKManager.onApplicationCreate(this);
	}
}
