/*
 * Stores booleans and strings in the private "GlobalFlag" shared preferences. Each key has the app
 * version code folded in, so values written under one version are not seen by another. For
 * example, key "dex" at version code 12 becomes "dex_12___public_util_global_flag". Flags and
 * values use the same key format in the same file.
 */
package com.global.dynamic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class PrefUtil {
	
	/**
	 * Returns 0 when the package cannot be found, so keys then contain "_0_".
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static final void setFlag(Context context, String key) {
    	// Going through the application context lets any Context reach the same preferences file.
    	SharedPreferences deviceStorage = context.getApplicationContext().getSharedPreferences("GlobalFlag", Context.MODE_PRIVATE);
        String _FLAG_KEY = key + "_" + getVersionCode(context) + "_" + "__public_util_global_flag";
        SharedPreferences.Editor editor = deviceStorage.edit();
        editor.putBoolean(_FLAG_KEY, true);
        // commit writes synchronously, so a getFlag that follows already sees the value.
        editor.commit();
    }
    
    public static final boolean getFlag(Context context, String key) {
    	SharedPreferences deviceStorage = context.getApplicationContext().getSharedPreferences("GlobalFlag", Context.MODE_PRIVATE);
        String _FLAG_KEY = key + "_" + getVersionCode(context) + "_" + "__public_util_global_flag";
        // An unset flag reads as false, so callers treat it as "not done yet".
        return deviceStorage.getBoolean(_FLAG_KEY, false);
    }
    
    public static final void setValue(Context context, String key, String value) {
    	SharedPreferences deviceStorage = context.getApplicationContext().getSharedPreferences("GlobalFlag", Context.MODE_PRIVATE);
        String _KEY = key + "_" + getVersionCode(context) + "_" + "__public_util_global_flag";
        SharedPreferences.Editor editor = deviceStorage.edit();
        editor.putString(_KEY, value);
        editor.commit();
    }
    
    public static final String getValue(Context context, String key, String defValue) {
    	SharedPreferences deviceStorage = context.getApplicationContext().getSharedPreferences("GlobalFlag", Context.MODE_PRIVATE);
        String _KEY = key + "_" + getVersionCode(context) + "_" + "__public_util_global_flag";
        return deviceStorage.getString(_KEY, defValue);
    }
}
