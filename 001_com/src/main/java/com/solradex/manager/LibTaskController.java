/*
 * Static shortcuts that hand each Runnable to the xUtils task manager from x.task(), so callers
 * can schedule, delay, run or cancel work in one place.
 */
package com.solradex.manager;

import org.xutils.x;

public class LibTaskController {
	public static void autoPost(Runnable r) {
		x.task().autoPost(r);
	}
	
	public static void post(Runnable r) {
		x.task().post(r);
	}
	
	public static void postDelayed(Runnable r, long delayMillis) {
		x.task().postDelayed(r, delayMillis);
	}
	
	public static void run(Runnable r) {
		x.task().run(r);
	}
	
	public static void removeCallbacks(Runnable r) {
		x.task().removeCallbacks(r);
	}
}
