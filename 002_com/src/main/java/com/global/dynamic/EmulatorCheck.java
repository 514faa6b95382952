package com.global.dynamic;

import android.content.Context;
import android.os.Build;

import com.global.iface.ECResult;

/**
 * Looks for emulator marks in the build properties. The detection result has the form ECResult
 * parses: "isEmulator;index of the first matching mark;matched marks joined by ','".
 */
public class EmulatorCheck {
	private static final String[] MARKS = { "generic", "unknown", "goldfish", "ranchu", "vbox86", "sdk_gphone",
			"google_sdk", "Emulator", "Android SDK built for x86", "Genymotion" };

	static String detect() {
		String props = Build.FINGERPRINT + "|" + Build.MODEL + "|" + Build.HARDWARE + "|" + Build.PRODUCT + "|"
				+ Build.MANUFACTURER + "|" + Build.BRAND + "|" + Build.DEVICE;
		int first = -1;
		StringBuilder matches = new StringBuilder();
		for (int i = 0; i < MARKS.length; i++) {
			if (props.contains(MARKS[i])) {
				if (first < 0)
					first = i;
				matches.append(matches.length() > 0 ? "," : "").append(MARKS[i]);
			}
		}
		return (first >= 0 ? 1 : 0) + ";" + Math.max(first, 0) + ";" + matches;
	}

	/**
	 * 1 on an emulator, 0 on a device.
	 */
	public static int isEmulator(Context context) {
		return new ECResult(detect()).isEmulator;
	}
}
