/*
 * Asks the platform to upgrade the account to the given account and password, then passes its
 * answer with the upgrade success and failure replies to the inherited answer.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunUpgradeAccount extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		if (param.containsKey("account") && param.containsKey("password")) {
			String answer = GamePlatform.getIns().upgradeAccount(param.get("account").toString(), param.get("password").toString());
			answer(answer, NativeOut.nativeOutProtocol.upgrade_account_success_ret, NativeOut.nativeOutProtocol.upgrade_account_failed_ret);
		}
	}
}
