/*
 * Records a share of the given title and url with the platform, then passes its answer and the
 * share success and failure replies to the inherited answer; missing either key sends nothing.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunShare extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		if (param.containsKey("title") && param.containsKey("url")) {
			String answer = GamePlatform.getIns().record("share", "title", param.get("title").toString(), "url", param.get("url").toString());
			answer(answer, NativeOut.nativeOutProtocol.weixin_share_success_ret, NativeOut.nativeOutProtocol.weixin_share_failed_ret);
		}
	}
}
