/*
 * Fetches only the "diamond" products and answers with the request_diamond_list success or failure
 * value.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunRequestDiamondList extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		answer(GamePlatform.getIns().getProducts("diamond"), NativeOut.nativeOutProtocol.request_diamond_list_success_ret, NativeOut.nativeOutProtocol.request_diamond_list_failed_ret);
	}
}
