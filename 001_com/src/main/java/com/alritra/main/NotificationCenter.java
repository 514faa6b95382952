package com.alritra.main;

import java.util.HashMap;
import java.util.Map;

/**
 * The notifications still to come, by key; a key is dropped once its notification is shown.
 */
public class NotificationCenter {
	private static final NotificationCenter instance = new NotificationCenter();
	private final Map<String, String> map = new HashMap<String, String>();

	public static NotificationCenter getInstance() {
		return instance;
	}

	public synchronized void removeFromMap(String key) {
		map.remove(key);
	}
}
