package com.alritra.gamesdk.util;

/**
 * Stand-in for the game platform SDK's log: writes to Android's log under "SDKLog".
 */
public class SDKLog {
	public static void i(String msg) {
		android.util.Log.i("SDKLog", msg);
	}
}
