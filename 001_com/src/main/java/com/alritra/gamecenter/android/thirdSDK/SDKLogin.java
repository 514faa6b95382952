package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.gamesdk.event.data.LoginEventData;

/**
 * A third-party login SDK: it follows the app's lifecycle and logs the player in.
 */
public interface SDKLogin {
	void onAttachBaseContext(Context base, Application app);

	void onApplicationCreate(Application app);

	void onActivityCreate(Activity activity);

	void onConfigurationChanged(Configuration newConfig);

	void login(LoginEventData.Login login);

	void switchLogin(LoginEventData.Login login);
}
