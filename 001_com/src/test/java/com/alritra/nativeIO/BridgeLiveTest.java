/*
 * Drives one live session end to end through NativeIn, reading each reply from the engine log that
 * BridgeHarness collects: init, bind, chat connect, room enter, one chat message, playback of one
 * frame, then stop. The order matters, since binding follows the logged config load and messages
 * are sent only once the room has echoed the enter.
 */
package com.alritra.nativeIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.qihoo.sdk.report.StatTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeLiveTest {

	/** The first wkLiveChat reply of this type so far, or null. */
	private static JSONObject chat(BridgeHarness h, String type) {
		// Picks wkLiveChat replies by their "type" string; the test looks for "200" as the
		// room-enter echo and "1" as a chat message.
		return h.replies("wkLiveChat").stream().filter(r -> type.equals(r.optString("type"))).findFirst().orElse(null);
	}

	@After
	public void settleSdk() throws Exception {
		StatTestBase.settle();
	}

	@Test
	public void liveSessionThroughTheBridge() throws Exception {
		BridgeHarness.startServer();
		BridgeHarness h = new BridgeHarness();
		h.send("{\"cmd\":\"wkLiveInitSDK\",\"wkLiveId\":\"ssjj\",\"wkLiveKey\":\"k\"}");
		h.awaitLog("加载配置成功", 10000);
		h.send("{\"cmd\":\"wkLiveBindUser\",\"wkLiveYid\":\"p1\"}");
		h.awaitLog("绑定用户信息成功", 10000);
		h.send("{\"cmd\":\"wkLiveChatConnect\",\"hostYid\":\"host1\"}");
		h.await("WKLIVE_CHAT_SERVER_CONNECT_SUCCESS", 10000);
		// the client binds to the room 500 ms after it connects: enter again until the room echoes it
		JSONObject entered = null;
		// Up to 50 tries 200 ms apart give the room about 10 s to echo the enter, and the loop
		// stops at the first echo.
		for (int i = 0; entered == null && i < 50; i++) {
			h.send("{\"cmd\":\"wkLiveSendRoomEnter\",\"ext\":\"{\\\"nick\\\":\\\"p1\\\"}\"}");
			Thread.sleep(200);
			entered = chat(h, "200");
		}
		assertNotNull(h.lines().toString(), entered);
		assertEquals("{\"nick\":\"p1\"}", entered.getString("ext"));
		// The content goes out HTML-escaped, and the assertions show it arrives with the entities
		// decoded, e.g. "&lt;" back to "<" and "&quot;" back to a quote.
		h.send("{\"cmd\":\"wkLiveSendMsg\",\"hostYid\":\"host1\",\"yid\":\"p1\",\"content\":\"1 &lt; 2 &amp;&amp; &quot;ok&quot;\"}");
		JSONObject msg = h.poll("no wkLiveChat of type 1", 10000, () -> chat(h, "1"));
		assertEquals("1 < 2 && \"ok\"", msg.getString("content"));
		assertEquals("host1", msg.getString("host_yid"));

		h.send("{\"cmd\":\"wkLiveStartPlay\",\"hostYid\":\"host1\"}");
		String frame = h.poll("no frame", 10000, () -> h.lines().stream().filter(l -> l.startsWith("frame ")).findFirst().orElse(null));
		// 12288 is 64 × 48 × 4, four bytes for each pixel of a 64×48 frame.
		assertEquals("frame len=12288 width=64 height=48 format=1", frame);
		h.send("{\"cmd\":\"wkLiveStopPlay\"}");
		h.send("{\"cmd\":\"wkLiveChatStop\"}");
		h.awaitLog("聊天连接线程停止", 10000);
	}
}
