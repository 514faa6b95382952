package com.alritra.gamesdk.api;

/**
 * Stand-in for the game platform SDK's callback types.
 */
public interface SDKCallBack {
	/** code 0: signed in (msg is the user as JSON); -1 cancelled or network; 3 logged out; else failed. */
	interface Login {
		void callback(int code, String msg);
	}
}
