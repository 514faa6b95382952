package com.alritra.nativeIO;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alritra.main.AppActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Supplier;

import stub.server.StubServer;

/**
 * Test helper for the bridge: starts the app's main activity, points the native stand-in's log
 * ("nicai.log") at a fresh file, hands commands to NativeIn and reads what the engine received.
 */
public class BridgeHarness {
	public final AppActivity activity;
	private final File log;

	public BridgeHarness() {
		try {
			log = File.createTempFile("nicai", ".log");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		log.deleteOnExit();
		System.setProperty("nicai.log", log.getPath());
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/** Starts the stand-in server (once per JVM). */
	public static void startServer() {
		try {
			StubServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void send(String json) {
		NativeIn.onCallJavaFunction(json);
	}

	/** Runs the main looper's due work, then gives every line the engine received so far. */
	public List<String> lines() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			return Files.readAllLines(log.toPath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The replies (JSON lines) whose cmd is the given one, in order. */
	public List<JSONObject> replies(String cmd) {
		List<JSONObject> out = new java.util.ArrayList<JSONObject>();
		for (String line : lines()) {
			try {
				if (line.startsWith("{") && cmd.equals(new JSONObject(line).optString("cmd"))) {
					out.add(new JSONObject(line));
				}
			} catch (JSONException e) {
				throw new AssertionError(line, e);
			}
		}
		return out;
	}

	/** The first reply with this cmd, waiting up to timeoutMs while background work goes on. */
	public JSONObject await(String cmd, long timeoutMs) throws InterruptedException {
		return poll("no " + cmd + " reply", timeoutMs, () -> replies(cmd).stream().findFirst().orElse(null));
	}

	/** Waits up to timeoutMs until the program has logged a message containing text. */
	public void awaitLog(String text, long timeoutMs) throws InterruptedException {
		poll("no log " + text, timeoutMs, () -> ShadowLog.getLogs().stream().anyMatch(i -> i.msg.contains(text)) ? text : null);
	}

	/** Runs the main looper and asks found every 20 ms until it gives non-null, for up to timeoutMs. */
	public <T> T poll(String failure, long timeoutMs, Supplier<T> found) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T t = found.get();
			if (t != null) {
				return t;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(failure + "; engine got " + lines());
			}
			Thread.sleep(20);
		}
	}
}
