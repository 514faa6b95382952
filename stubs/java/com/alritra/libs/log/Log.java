package com.alritra.libs.log;

/**
 * Stand-in for the game's log library: writes to Android's log under the given tag.
 */
public class Log {
	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	/** An alert is an error that the game's developers must see. */
	public static void Alert(String tag, String msg) {
		android.util.Log.e(tag, "ALERT " + msg);
	}
}
