package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the cocos2d-x engine's activity. It has no GL surface: work handed to the GL
 * thread runs on the UI thread instead. It keeps the engine's sound setting (how many sounds play
 * at once) but plays no sound.
 */
public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;
	private static int maxSimultaneousStreams = 5;

	public static Context getContext() {
		return sContext;
	}

	public static int getMaxSimultaneousStreams() {
		return maxSimultaneousStreams;
	}

	public static void setMaxSimultaneousStreams(int count) {
		maxSimultaneousStreams = count;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
