package com.sj4399.login.usercenter.model;

/**
 * Stand-in for the 4399 login SDK's user: the account the player signed in with and its uid.
 */
public class User {
	private final String uid;
	private final String account;

	public User(String uid, String account) {
		this.uid = uid;
		this.account = account;
	}

	public String getUid() {
		return uid;
	}

	@Override
	public String toString() {
		return "User{uid=" + uid + ", account=" + account + "}";
	}
}
