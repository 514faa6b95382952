package com.qihoo.sdk.report;

import static org.junit.Assert.fail;

import android.app.Application;
import android.app.QueuedWork;
import android.os.Handler;

import com.qihoo.sdk.report.common.SdkConfig;
import com.qihoo.sdk.report.common.StatUtils;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stub.server.StatCollector;
import stub.server.StubServer;

/**
 * Each test gets a new Application, while the SDK keeps its set-up in statics: the init flag is
 * cleared so that QHStatAgent.init sets up again with this test's application.
 */
public abstract class StatTestBase {
	protected Application app;

	@Before
	public void setUpSdk() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		field(QHStatAgent.class, "initialized").set(null, false);
		// The SDK skips every write while free space is at or below this; the tests' temp disk may be that low.
		SdkConfig.setMinStorageSize(app, 0);
	}

	@After
	public void settleSdk() throws Exception {
		settle();
	}

	/**
	 * Waits until the SDK's threads and its upload timer have run what the test started, then writes
	 * out queued preference commits. Robolectric drops queued writes when a test ends, and a thread
	 * still waiting for one would hang, holding the SDK's locks, for the rest of the run.
	 */
	public static void settle() throws Exception {
		drain();
		Timer timer = (Timer) field(StatUtils.class, "uploadTimer").get(null);
		if (timer != null) {
			CountDownLatch done = new CountDownLatch(1);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					done.countDown();
				}
			}, 0);
			done.await(30, TimeUnit.SECONDS);
		}
		drain();
		QueuedWork.waitToFinish();
	}

	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	protected static String uid(String prefix) {
		return prefix + "-" + System.nanoTime();
	}

	/** Waits until the SDK's work and session threads have run what was posted to them. */
	protected static void drain() throws Exception {
		for (int i = 0; i < 3; i++) {
			for (Handler h : new Handler[] { QHStatAgent.workHandler,
					(Handler) field(QHStatAgent.class, "timelyHandler").get(null) }) {
				CountDownLatch done = new CountDownLatch(1);
				h.post(done::countDown);
				done.await(10, TimeUnit.SECONDS);
			}
		}
	}

	/** The first record the collector got that contains text; repeats action while waiting. */
	protected static JSONObject waitFor(String text, Runnable action) throws Exception {
		for (int i = 0; i < 40; i++) {
			if (action != null) {
				action.run();
			}
			for (String r : StatCollector.records()) {
				if (r.contains(text)) {
					return new JSONObject(r);
				}
			}
			Thread.sleep(250);
		}
		fail("collector got no record with " + text);
		return null;
	}

	protected JSONObject upload(String text) throws Exception {
		drain();
		QHStatAgent.upload(app);
		return waitFor(text, null);
	}
}
