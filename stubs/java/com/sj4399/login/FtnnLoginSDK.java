package com.sj4399.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sj4399.login.listeners.UserInterface;
import com.sj4399.login.usercenter.model.User;

/**
 * Stand-in for the 4399 login SDK: no screen, the player's part is played by nextLogin. A login
 * answers on the main thread, as the SDK's screen would; its uid is derived from the app key given
 * to init and the account the player signs in with.
 */
public class FtnnLoginSDK {
	private static final FtnnLoginSDK ins = new FtnnLoginSDK();

	private String appKey;
	private int nextCode = 100;
	private String account = "player";
	private User user = null;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static FtnnLoginSDK getInstance() {
		return ins;
	}

	public void init(Activity act, String appKey) {
		this.appKey = appKey;
	}

	/** What the player does on the next login screen: result code (100 signs account in). */
	public synchronized void nextLogin(int code, String account) {
		this.nextCode = code;
		this.account = account;
	}

	/** The signed-in user, or null. */
	public synchronized User getUser() {
		return user;
	}

	public void doLogin(final UserInterface.OnLoginListener listener) {
		final int code;
		final User u;
		synchronized (this) {
			code = nextCode;
			nextCode = 100;
			u = code == 100 ? new User(Integer.toString((appKey + "/" + account).hashCode() & 0x7fffffff), account) : null;
			if (u != null) {
				user = u;
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(code, u);
			}
		});
	}

	public void doLogout(final UserInterface.OnLogoutListener listener) {
		synchronized (this) {
			user = null;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onLogout();
			}
		});
	}
}
