package com.alritra.framework.util;

import java.util.Base64;

/**
 * Stand-in for the game framework's string helpers: plain base64, as the engine decodes it.
 */
public class StringUtils {
	public static String base64String(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
