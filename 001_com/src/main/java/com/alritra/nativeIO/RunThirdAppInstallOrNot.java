/*
 * Tells the game whether the package named by packageName is installed, with a
 * third_app_install_ret reply carrying packageName and the installed flag; without packageName
 * nothing is sent.
 */
package com.alritra.nativeIO;

import android.content.pm.PackageManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;

import java.util.Map;

class RunThirdAppInstallOrNot implements RunCmd {

	@Override
	public void run(Map<String, Object> param) {
		if (param.containsKey("packageName")) {
			String packageName = param.get("packageName").toString();
			boolean installed = true;
			try {
				// getPackageInfo throws NameNotFoundException for a package that is not installed,
				// so installed stays true only when this call returns.
				Cocos2dxActivity.getContext().getPackageManager().getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				installed = false;
			}
			try {
				MapTool mapobj = new MapTool();
				mapobj.setCmd(NativeOut.nativeOutProtocol.third_app_install_ret);
				mapobj.set("packageName", packageName);
				mapobj.set("installed", installed);
				NativeOut.onCallNativeFunction(mapobj.getJsonstr());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
