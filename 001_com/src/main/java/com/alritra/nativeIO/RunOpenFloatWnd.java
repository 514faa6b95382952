/*
 * Shows the platform's floating window over the engine's activity; the cast requires that context
 * to be an Activity.
 */
package com.alritra.nativeIO;

import android.app.Activity;

import com.alritra.gamesdk.android.GamePlatform;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.Map;

class RunOpenFloatWnd implements RunCmd {

	@Override
	public void run(Map<String, Object> param) {
		GamePlatform.getIns().showFloatWnd((Activity) Cocos2dxActivity.getContext());
	}
}
