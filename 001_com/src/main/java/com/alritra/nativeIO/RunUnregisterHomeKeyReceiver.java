/*
 * Unregisters the receiver kept in RunRegisterHomeKeyReceiver.receiver from the application
 * context and clears the field, so a second call does nothing.
 */
package com.alritra.nativeIO;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.Map;

class RunUnregisterHomeKeyReceiver implements RunCmd {

	@Override
	public void run(Map<String, Object> param) {
		if (RunRegisterHomeKeyReceiver.receiver != null) {
			Cocos2dxActivity.getContext().getApplicationContext().unregisterReceiver(RunRegisterHomeKeyReceiver.receiver);
			RunRegisterHomeKeyReceiver.receiver = null;
		}
	}
}
