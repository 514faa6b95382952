/*
 * Stores the picture at path on the platform as "lifePic"; RunSetUserAvatar makes the same call
 * with "avatar".
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunPostLifePic extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		if (param.containsKey("path")) {
			String answer = GamePlatform.getIns().storePicture("lifePic", param.get("path").toString());
			answer(answer, NativeOut.nativeOutProtocol.post_life_pic_success_ret, NativeOut.nativeOutProtocol.post_life_pic_failed_ret);
		}
	}
}
