package com.alritra.main;

/**
 * The way into the game's native library (libnicai.so), loaded by NativeIn.
 */
public class FrameworkHelper {
	/** Hands the engine one base64-encoded JSON message. */
	public static native void callNativeFunction(String data);
}
