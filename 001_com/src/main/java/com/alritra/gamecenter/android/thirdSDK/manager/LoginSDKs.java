package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKLogin;

import java.util.HashMap;
import java.util.Map;

/**
 * The login SDKs registered by name (e.g. "4399").
 */
public class LoginSDKs {
	private static final LoginSDKs ins = new LoginSDKs();
	private final Map<String, SDKLogin> sdks = new HashMap<String, SDKLogin>();

	public static LoginSDKs get() {
		return ins;
	}

	public void regist(String name, SDKLogin sdk) {
		sdks.put(name, sdk);
	}

	/** The SDK registered under name, or null. */
	public SDKLogin getSDK(String name) {
		return sdks.get(name);
	}
}
