/*
 * Tests NativeIn's dispatch and NativeOut's replies through BridgeHarness. Dispatch is checked by
 * swapping the handlers in the static NativeIn.mapNativeInProtocol for a recorder and then
 * restoring them. Bad input is checked only through the "NativeIn" log tag and an empty engine
 * log. The other tests cover the field mapping of NativeOut.returnFailedInfor, the delay of
 * onCallNativeDelay on the main looper's clock, and that nicaiEnCode output decrypts with DES.
 */
package com.alritra.nativeIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.qihoo.sdk.report.StatTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

@RunWith(RobolectricTestRunner.class)
public class BridgeNativeInTest {
	private BridgeHarness h;

	@Before
	public void setUp() {
		h = new BridgeHarness();
	}

	@After
	public void settleSdk() throws Exception {
		StatTestBase.settle();
	}

	@Test
	public void everyCmdReachesItsHandlerWithTheParsedMap() {
		// The copy is taken before any put, so the finally block can restore the real handlers;
		// the map is static, and without the restore later tests in the same JVM would reach the
		// recorders.
		Map<String, RunCmd> saved = new HashMap<String, RunCmd>(NativeIn.mapNativeInProtocol);
		final List<Object> seen = new ArrayList<Object>();
		try {
			for (String cmd : saved.keySet()) {
				NativeIn.mapNativeInProtocol.put(cmd, new RunCmd() {
					@Override
					public void run(Map<String, Object> param) {
						seen.add(param.get("cmd") + "/" + param.get("n"));
					}
				});
			}
			for (String cmd : saved.keySet()) {
				h.send("{\"cmd\":\"" + cmd + "\",\"n\":7}");
				// JSON numbers reach the handler as doubles, so the 7 that is sent comes back as
				// "7.0"; the numeric cmd below shows up as "12.0" for the same reason.
				assertEquals(cmd + "/7.0", seen.get(seen.size() - 1));
			}
		} finally {
			NativeIn.mapNativeInProtocol.putAll(saved);
		}
		// One recorded call for each command in the map, so this pins the map at 56 commands.
		assertEquals(56, seen.size());
		assertTrue(saved.containsKey("report_user_aciton") && saved.containsKey("wkLiveSendRoomEnter"));
	}

	@Test
	public void unknownMissingAndBadInputAreLoggedNotThrown() {
		ShadowLog.clear();
		h.send("{\"cmd\":\"noSuchCmd\"}");
		// The assertions show that a numeric cmd is still looked up (as 12.0), that a missing cmd
		// logs "have not cmd key", that exactly two of these inputs log "dataStr:NULL", and that
		// nothing reaches the engine log.
		h.send("{\"cmd\":12}");
		h.send("{\"other\":1}");
		h.send("not json");
		h.send(null);
		StringBuilder logs = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeIn")) {
			logs.append(item.msg).append('\n');
		}
		String all = logs.toString();
		assertTrue(all, all.contains("have not the cmd key:noSuchCmd"));
		assertTrue(all, all.contains("have not the cmd key:12.0"));
		assertTrue(all, all.contains("have not cmd key"));
		assertEquals(all, 2, all.split("dataStr:NULL", -1).length - 1);
		assertTrue(h.lines().isEmpty());
	}

	@Test
	public void returnFailedInforAnswersAsItsCommentShows() throws Exception {
		NativeOut.returnFailedInfor("{\"error\":{\"code\":3,\"info\":\"x\"}}",
				NativeOut.nativeOutProtocol.login_failed_ret);
		// A timeout of 0 still checks once, because poll runs the looper and tests for the reply
		// before it compares the time.
		JSONObject r = h.await("login_failed_ret", 0);
		assertEquals(3, r.getInt("errorCode"));
		assertEquals("x", r.getString("errorInf"));
		assertEquals("x", r.getString("content"));
		assertEquals("", r.getString("tips"));

		// "result" comes before "error"; the top level is read when neither is there
		NativeOut.returnFailedInfor("{\"result\":{\"code\":0,\"info\":\"好\",\"tips\":\"t\"},\"error\":{\"code\":9}}",
				NativeOut.nativeOutProtocol.buy_success_ret);
		r = h.await("buy_success_ret", 0);
		assertEquals(0, r.getInt("errorCode"));
		assertEquals("好", r.getString("errorInf"));
		assertEquals("t", r.getString("tips"));
		NativeOut.returnFailedInfor("{\"code\":5}", NativeOut.nativeOutProtocol.buy_failed_ret);
		assertEquals(5, h.await("buy_failed_ret", 0).getInt("errorCode"));

		// Text that is not JSON gives errorCode -1, with the raw text as errorInf.
		NativeOut.returnFailedInfor("oops", NativeOut.nativeOutProtocol.buy_back_ret);
		r = h.await("buy_back_ret", 0);
		assertEquals(-1, r.getInt("errorCode"));
		assertEquals("oops", r.getString("errorInf"));
	}

	@Test
	public void onCallNativeDelayAnswersAfterTheDelay() throws Exception {
		NativeOut.onCallNativeDelay("{\"cmd\":\"pay_process_timeout\"}", 3000);
		// Advancing the main looper's clock by 2999 ms leaves the 3000 ms message unrun, and one
		// more millisecond makes it due.
		ShadowLooper.idleMainLooper(2999, TimeUnit.MILLISECONDS);
		assertTrue(h.replies("pay_process_timeout").isEmpty());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(1, h.replies("pay_process_timeout").size());
	}

	@Test
	public void nicaiEnCodeIsDesWithTheLibraryKey() throws Exception {
		String enc = NativeIn.nicaiEnCode("uid=42&名");
		// Base64-decoding, then DES/ECB/PKCS5Padding with the key string used on the library side,
		// must give back the UTF-8 input, non-ASCII character included.
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec("stand-in".getBytes("UTF-8"))));
		assertEquals("uid=42&名", new String(c.doFinal(Base64.decode(enc, Base64.DEFAULT)), "UTF-8"));
	}
}
