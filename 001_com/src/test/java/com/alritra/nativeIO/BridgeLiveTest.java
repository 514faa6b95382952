package com.alritra.nativeIO;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeLiveTest {

	/** The wkLiveChat reply of this type, waiting up to 10 s. */
	private static JSONObject chat(BridgeHarness h, String type) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (JSONObject r : h.replies("wkLiveChat")) {
				if (type.equals(r.getString("type"))) {
					return r;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no wkLiveChat of type " + type + ": " + h.lines());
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
		// the client binds to the room 500 ms after it connects
		Thread.sleep(1000);
		h.send("{\"cmd\":\"wkLiveSendRoomEnter\",\"ext\":\"{\\\"nick\\\":\\\"p1\\\"}\"}");
		h.send("{\"cmd\":\"wkLiveSendMsg\",\"hostYid\":\"host1\",\"yid\":\"p1\",\"content\":\"1 &lt; 2 &amp;&amp; &quot;ok&quot;\"}");
		JSONObject msg = chat(h, "1");
		assertEquals("1<2&&\"ok\"", msg.getString("content"));
		assertEquals("host1", msg.getString("host_yid"));
		assertEquals("{\"nick\":\"p1\"}", chat(h, "200").getString("ext"));

		h.send("{\"cmd\":\"wkLiveStartPlay\",\"hostYid\":\"host1\"}");
		assertEquals("frame len=12288 width=64 height=48 format=1", h.awaitLine("frame ", 10000));
		h.send("{\"cmd\":\"wkLiveStopPlay\"}");
		h.send("{\"cmd\":\"wkLiveChatStop\"}");
		h.awaitLog("聊天连接线程停止", 10000);
	}
}
