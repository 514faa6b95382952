package com.sj4399.login.listeners;

import com.sj4399.login.usercenter.model.User;

/**
 * Stand-in for the 4399 login SDK's listeners.
 */
public interface UserInterface {
	/** code 100 signed in, 101 cancelled, 102 network error, else failed (user is null then). */
	interface OnLoginListener {
		void onComplete(int code, User user);
	}

	interface OnLogoutListener {
		void onLogout();
	}
}
