/*
 * Opens the platform's "service" page URL through the inherited openPage, with
 * user_click_service_view_in_sdk as the reply command.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunShowCustomerService extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		openPage(GamePlatform.getIns().getPageUrl("service"), NativeOut.nativeOutProtocol.user_click_service_view_in_sdk);
	}
}
