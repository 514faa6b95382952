/*
 * Hides the platform's floating window; the engine gets no reply.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunHideFloatWnd implements RunCmd {

	@Override
	public void run(Map<String, Object> param) {
		GamePlatform.getIns().hideFloatWnd();
	}
}
