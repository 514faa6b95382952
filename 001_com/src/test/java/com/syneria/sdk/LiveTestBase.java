package com.syneria.sdk;

import static org.junit.Assert.assertTrue;

import com.selvevel.commom.config.WKTVConfigManager;
import com.selvevel.data.user.callback.WKBindUserCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.server.StubServer;

/** Starts the stand-in server, inits the SDK and loads its config, as the game does. */
public abstract class LiveTestBase {
	protected final SELVEVEL sdk = SELVEVEL.getInstance();
	/** What the callbacks of a test saw, one string each. */
	protected final List<String> events = new CopyOnWriteArrayList<>();

	@Before
	public void startSdk() throws Exception {
		StubServer.start();
		sdk.initSDK(RuntimeEnvironment.getApplication(), "ssjj", "secret-key");
		loadConfig();
	}

	protected void loadConfig() {
		events.clear();
		sdk.loadSDKConfig(new WKTVConfigManager.WKConfigListener() {
			public void onConfigReady() { events.add("config"); }
			public void onNetworkJsonError() { events.add("config json error"); }
			public void onNetworkError() { events.add("config error"); }
		});
		await(() -> !events.isEmpty());
		assertTrue(events.toString(), events.contains("config"));
	}

	/** Binds the user and returns "ok yid isNew" or "error type code". */
	protected String bind(String yid) {
		List<String> got = new CopyOnWriteArrayList<>();
		sdk.bindUser(yid, new WKBindUserCallback() {
			public void onUserInfoAuthSuccess(String y, boolean isNewUser) { got.add("ok " + y + " " + isNewUser); }
			public void onUserInfoAuthError(int type, String code, String text) { got.add("error " + type + " " + code); }
		});
		await(() -> !got.isEmpty());
		return got.get(0);
	}

	/** Runs the main looper (its clock keeping pace) until the condition holds, for at most 15 s. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
