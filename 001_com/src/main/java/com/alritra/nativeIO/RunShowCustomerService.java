package com.alritra.nativeIO;

import java.util.Map;

/**
 * Opens the platform's service page for the signed-in user in a browser, then tells the engine.
 */
class RunShowCustomerService implements RunCmd {

	@Override
	public void run(Map<String, Object> param) {
		RunShowForum.show("service", NativeOut.nativeOutProtocol.user_click_service_view_in_sdk);
	}
}
