/*
 * Exercises QHStatAgent's public calls end to end against the stub collector. Each test tags its
 * events with a unique id, drives storage and upload, then finds the record the collector got by
 * that id and checks its sections and header fields. Set-up, draining of the SDK's handlers and
 * polling come from StatTestBase.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.qihoo.sdk.report.common.CrashHandler;
import com.qihoo.sdk.report.common.DateRecord;
import com.qihoo.sdk.report.common.SdkConfig;
import com.qihoo.sdk.report.network.SurvivalService;
import com.qihoo.sdk.report.social.PlatformData;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QHStatAgentTest extends StatTestBase {

	/**
	 * Matches the id anywhere in an entry's JSON text; because ids are unique per test, the count
	 * shows how many of this test's events were stored.
	 */
	private static int count(JSONArray events, String id) throws Exception {
		int n = 0;
		for (int i = 0; i < events.length(); i++) {
			if (events.getJSONObject(i).toString().contains(id))
				n++;
		}
		return n;
	}

	@Test
	public void everyEventFormIsStoredAndUploadedWithHeader() throws Exception {
		String id = uid("ev");
		HashMap<String, String> kv = new HashMap<>();
		kv.put("k", "v");
		QHStatAgent.onEvent(app, id);
		QHStatAgent.onEvent(app, id, "lab", 2, 5L);
		QHStatAgent.onEvent(app, id, kv, 3);
		QHStatAgent.onStatusEvent(app, id, "st", 7);
		QHStatAgent.onDownEvent(app, "si", 1, "fm", "pos", "at", id, "l",
				QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.A);
		// All five calls use the same id, one per event form, so the uploaded record must hold
		// five matching events.
		JSONObject rec = upload(id);
		assertEquals(5, count(rec.getJSONArray("event"), id));
		JSONObject header = rec.getJSONObject("header");
		assertEquals(app.getPackageName(), header.getString("pa"));
		assertTrue(header.has("em"));
		// protocol "21": the plug-in sender was tried first, HTTP POST carried the data
		assertEquals(2, header.getJSONObject("ext").getInt("pp"));
		// an L1 event is stored in the level's own file and sent once its interval has passed
		String l1 = uid("l1");
		QHStatAgent.setReportTimeInterval(app, 0, 0, 0, 0, QHStatAgent.DataUploadLevel.L1);
		QHStatAgent.onEvent(app, l1, "lab", 1, QHStatAgent.DataUploadLevel.L1, QHStatAgent.SamplingPlan.A);
		assertEquals(1, count(upload(l1).getJSONArray("event"), l1));
	}

	@Test
	public void l9EventIsSentAtOnceAndCachedWhenSendingFails() throws Exception {
		String sent = uid("l9"), kept = uid("l9kept");
		QHStatAgent.onEvent(app, sent, "l", 1, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.A);
		// No upload is called here; waitFor only polls, so the L9 event must reach the collector
		// on its own.
		assertTrue(waitFor(sent, null).has("event"));
		String url = SdkConfig.plogUrl;
		// With a URL the test expects to fail, the immediate L9 send fails and the event must
		// remain stored. The real URL is restored in finally so that later uploads reach the
		// collector.
		SdkConfig.plogUrl = "http://p.stats.example/nothing-here";
		try {
			QHStatAgent.onEvent(app, kept, "l", 1, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.A);
			drain();
		} finally {
			SdkConfig.plogUrl = url;
		}
		// The regular upload with the real URL carries the kept event exactly once, so it was
		// neither lost nor duplicated.
		assertEquals(1, count(upload(kept).getJSONArray("event"), kept));
	}

	@Test
	public void errorsAndCrashesAreReported() throws Exception {
		String err = uid("err"), crash = uid("crash");
		QHStatAgent.onError(app, err);
		assertTrue(upload(err).getJSONObject("exception").toString().contains("\"error\""));

		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			// onError without a message installs CrashHandler as the default handler. The previous
			// handler is restored in finally so other tests are unaffected.
			QHStatAgent.onError(app);
			drain();
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
			assertTrue(handler instanceof CrashHandler);
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException(crash));
			// Upload is repeated on every poll until the stored crash shows up in a record.
			JSONObject rec = waitFor(crash, () -> QHStatAgent.upload(app));
			assertTrue(rec.getJSONObject("exception").toString().contains("fatal"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void sessionAndPagesAreReported() throws Exception {
		String user = uid("user"), page = uid("page");
		QHStatAgent.setUserId(app, user);
		drain();
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		QHStatAgent.onResume(activity);
		// a new session sends the client data at once
		JSONObject start = waitFor(user, null);
		// Type 3 is the session-start header type documented in EventStore.
		assertEquals(3, start.getInt("type"));
		assertEquals(1, start.getJSONObject("header").getLong("ls"));
		QHStatAgent.onPageStart(app, page);
		QHStatAgent.onPageEnd(app, page);
		QHStatAgent.onPause(activity);
		// Ending the page and pausing the activity close the session, so the upload carries the
		// activity class name and a terminate entry with start_millis.
		JSONObject rec = upload(page);
		String activities = rec.getJSONObject("activity").toString();
		assertTrue(activities.contains(Activity.class.getName()));
		assertTrue(rec.getJSONArray("terminate").toString().contains("start_millis"));
	}

	@Test
	public void storedEventsAreSentWhenTheNetworkReturns() throws Exception {
		String user = uid("user"), id = uid("offline");
		QHStatAgent.setUserId(app, user);
		drain();
		QHStatAgent.onResume(Robolectric.buildActivity(Activity.class).get());
		waitFor(user, null);
		// Waits up to 40 × 250 ms = 10 s for the session-start send date, so that send is over
		// before the offline event is stored.
		for (int i = 0; i < 40 && !DateRecord.hasDate(app, DateRecord.ThrottleKey.LastSendDate.name()); i++)
			Thread.sleep(250);
		QHStatAgent.setReportTimeInterval(app, 0, 0, 0, 0);
		QHStatAgent.onEvent(app, id);
		drain();
		// idle() runs the main looper, where the broadcast is delivered to its receivers.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(waitFor(id, null).has("event"));
	}

	@Test
	public void pushIsSentAtOnceAndSocialIsStored() throws Exception {
		String push = uid("push"), social = uid("social");
		QHStatAgent.onPushEvent(app, push, 3, "lbl");
		JSONObject rec = waitFor(push, null);
		// A push event is sent at once as type 1, under the fixed id __DC_PUSH__.
		assertEquals(1, rec.getInt("type"));
		assertEquals("__DC_PUSH__", rec.getJSONArray("event").getJSONObject(0).getString("id"));
		QHStatAgent.onSocialEvent(app, new PlatformData("weixin", "share", social));
		assertEquals("weixin", upload(social).getJSONArray("social").getJSONObject(0).getString("platform"));
	}

	@Test
	public void settingsReachTheHeaderAndDebugModeUploadsAtOnce() throws Exception {
		String tag = uid("tag");
		QHStatAgent.setTags(app, tag);
		QHStatAgent.setChannel(app, "chan");
		QHConfig.setAppkey(app, "key1");
		QHStatAgent.setLocation(116.5, 39.9);
		QHStatAgent.setDebugMode(app, true);
		// (1 << 18) - 1 = 262143 sets report-level bits 0 to 17. The finally block restores 204151
		// and turns debug mode off.
		SdkConfig.setLimitItems(app, (1 << 18) - 1);
		try {
			QHStatAgent.onEvent(app, tag);
			JSONObject header = waitFor(tag, null).getJSONObject("header");
			assertEquals(tag, header.getString("tag"));
			assertEquals("chan", header.getString("ch"));
			assertEquals("key1", header.getString("k"));
			assertEquals("116.5", header.getString("lo"));
		} finally {
			SdkConfig.setLimitItems(app, 204151L);
			QHStatAgent.setDebugMode(app, false);
		}
	}

	@Test
	public void survivalFeedbackStartsTheServiceThatReports() throws Exception {
		String user = uid("alive");
		QHStatAgent.init(app);
		QHStatAgent.setUserId(app, user);
		QHStatAgent.setDebugMode(app, true);
		drain();
		// Robolectric records started services instead of running them, so the test reads which
		// service was requested and then runs it itself.
		QHStatAgent.survivalFeedback(app);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SurvivalService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) calls onStartCommand with flags 0 and startId 1, and the record is
		// sent from the service's own thread.
		Robolectric.buildService(SurvivalService.class, started).create().startCommand(0, 1);
		JSONObject rec = waitFor(user, null);
		QHStatAgent.setDebugMode(app, false);
		assertTrue(rec.has("survival"));
	}

	@Test
	public void pagePromptsBecomeEvents() throws Exception {
		String tag = uid("web"), ekv = uid("ekv");
		WebView webView = new WebView(app);
		QHStatAgent.setWebChromeClient(webView, new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
				return true;
			}
		});
		WebChromeClient client = shadowOf(webView).getWebChromeClient();
		// other callbacks, such as a page's file input, reach the wrapped client
		assertTrue(client.onShowFileChooser(webView, null, null));
		// A prompt with message "event" and a JSON tag and count becomes an event, while "ekv"
		// carries a key-value map.
		assertTrue(client.onJsPrompt(webView, "http://x", "event", "{\"tag\":\"" + tag + "\",\"count\":\"2\"}", prompt()));
		assertTrue(client.onJsPrompt(webView, "http://x", "ekv", "{\"tag\":\"" + ekv + "\",\"map\":{\"a\":\"b\"}}", prompt()));
		JSONObject rec = upload(ekv);
		JSONArray events = rec.getJSONArray("event");
		assertEquals(1, count(events, tag));
		assertTrue(events.toString().contains("\"a\":\"b\""));
	}

	/**
	 * Built by reflection because the constructor takes the hidden JsResult.ResultReceiver type.
	 * The proxy answers every call with null, so confirm and cancel have no effect.
	 */
	private static JsPromptResult prompt() throws Exception {
		Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
		Object r = Proxy.newProxyInstance(receiver.getClassLoader(), new Class[] { receiver }, (p, m, a) -> null);
		JsPromptResult result = (JsPromptResult) JsPromptResult.class.getDeclaredConstructor(receiver).newInstance(r);
		assertNotNull(result);
		return result;
	}
}
