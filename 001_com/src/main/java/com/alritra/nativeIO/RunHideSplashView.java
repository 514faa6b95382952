/*
 * Lets the engine remove AppActivity's splash; hideSplashView moves the work onto the UI thread,
 * so any calling thread works.
 */
package com.alritra.nativeIO;

import com.alritra.main.AppActivity;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.Map;

class RunHideSplashView implements RunCmd {

	@Override
	public void run(Map<String, Object> param) {
		((AppActivity) Cocos2dxActivity.getContext()).hideSplashView();
	}
}
