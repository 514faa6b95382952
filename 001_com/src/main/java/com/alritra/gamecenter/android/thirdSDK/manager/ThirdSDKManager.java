package com.alritra.gamecenter.android.thirdSDK.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.alritra.gamecenter.android.thirdSDK.M4399SDK;
import com.alritra.gamecenter.android.thirdSDK.SDKLogin;

import java.util.ArrayList;
import java.util.List;

/**
 * The third SDKs the app ships: made as the Application attaches, then handed the Application's
 * and the main activity's lifecycle.
 */
public class ThirdSDKManager {
	private static Context sContext = null;
	private static List<SDKLogin> sdks = new ArrayList<SDKLogin>();

	/** The app's string resource of that name, or null when there is none. */
	public static String getString(String name) {
		Resources res = sContext.getResources();
		int id = res.getIdentifier(name, "string", sContext.getPackageName());
		return id == 0 ? null : res.getString(id);
	}

	public static void onAttachBaseContext(Context base, Application app) {
		sContext = base;
		sdks = new ArrayList<SDKLogin>();
		sdks.add(new M4399SDK());
		for (SDKLogin sdk : sdks) {
			sdk.onAttachBaseContext(base, app);
		}
	}

	public static void onApplicationCreate(Application app) {
		for (SDKLogin sdk : sdks) {
			sdk.onApplicationCreate(app);
		}
	}

	public static void onActivityCreate(Activity activity) {
		for (SDKLogin sdk : sdks) {
			sdk.onActivityCreate(activity);
		}
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		for (SDKLogin sdk : sdks) {
			sdk.onConfigurationChanged(newConfig);
		}
	}
}
