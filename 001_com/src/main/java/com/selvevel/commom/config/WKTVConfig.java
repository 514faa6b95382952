/*
 * Stores one row of SDK settings from the server in the WKTVSDKConfig table: chat app and key, a
 * stats interval kept as text, and the gap between server and device clocks in seconds, which both
 * now-time methods add to the device clock.
 */
package com.selvevel.commom.config;

import com.solradex.framework.data.GPData;

import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "WKTVSDKConfig")
public class WKTVConfig extends GPData {
	@Column(name = "id", isId = true, autoGen = false)
	private long id;
	
	@Column(name = "time")
	private long time;
	
	@Column(name = "chatApp")
	private String chatApp;
	
	@Column(name = "chatKey")
	private String chatKey;

	@Column(name = "pull_stat_interval")
	private String pull_stat_interval;

	public WKTVConfig() {
		time = 0;
	}
	
	/**
	 * Seconds on the server's clock: with the device at 1000 s and time 30, this returns 1030.
	 */
	public long getNowTime() {
		Date date = new Date();
		return date.getTime()/1000 + time;
	}
	
	/**
	 * The same shift in milliseconds, the offset times 1000 added to the device clock.
	 */
	public long getNowTimeMilliseconds() {
		Date date = new Date();
		return date.getTime() + time * 1000;
	}
	
	public void setTime(long time) {
		this.time = time;
	}

	public String getChatApp() {
		return chatApp;
	}

	public void setChatApp(String chatApp) {
		this.chatApp = chatApp;
	}

	public String getChatKey() {
		return chatKey;
	}

	public void setChatKey(String chatKey) {
		this.chatKey = chatKey;
	}

	public String getPull_stat_interval() {
		return pull_stat_interval;
	}

	public void setPull_stat_interval(String pull_stat_interval) {
		this.pull_stat_interval = pull_stat_interval;
	}
}
