package com.alritra.gamesdk.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game platform SDK's global listeners.
 */
public class SDKCallBacks {
	private static final SDKCallBacks ins = new SDKCallBacks();
	private final List<SDKCallBack.Login> loginListeners = new ArrayList<SDKCallBack.Login>();

	public static SDKCallBacks getIns() {
		return ins;
	}

	public synchronized void addLoginListener(SDKCallBack.Login listener) {
		loginListeners.add(listener);
	}

	public synchronized void removeLoginListener(SDKCallBack.Login listener) {
		loginListeners.remove(listener);
	}

	/** One listener that passes each callback on to every listener added. */
	public SDKCallBack.Login getLoginListener() {
		return new SDKCallBack.Login() {
			@Override
			public void callback(int code, String msg) {
				List<SDKCallBack.Login> all;
				synchronized (SDKCallBacks.this) {
					all = new ArrayList<SDKCallBack.Login>(loginListeners);
				}
				for (SDKCallBack.Login l : all) {
					l.callback(code, msg);
				}
			}
		};
	}
}
