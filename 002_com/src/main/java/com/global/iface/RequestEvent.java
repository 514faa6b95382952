/*
 * Callback with a path on success or a message on error.
 */
package com.global.iface;

public interface RequestEvent {
	public void onResponse(String path);
	public void onErrorResponse(String msg);
}
