/*
 * Opens the platform's "bbs" page URL through the inherited openPage, with show_bbs_back_ret as
 * the reply command.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunShowForum extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		openPage(GamePlatform.getIns().getPageUrl("bbs"), NativeOut.nativeOutProtocol.show_bbs_back_ret);
	}
}
