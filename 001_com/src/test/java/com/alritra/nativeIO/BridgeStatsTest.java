/*
 * Sends clickStat, timerStat and report_user_aciton through BridgeHarness, then reads the uploaded
 * events back out of StatCollector's records after StatTestBase's upload and waitFor. Ids made by
 * uid keep events from other tests from matching.
 */
package com.alritra.nativeIO;

import static org.junit.Assert.assertEquals;

import com.qihoo.sdk.report.StatTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StatCollector;

/** clickStat, timerStat and report_user_aciton reach the statistics collector as events. */
@RunWith(RobolectricTestRunner.class)
public class BridgeStatsTest extends StatTestBase {

	/** The events with this id in all the collector's records (an upload may carry only some of them). */
	private static JSONArray events(String id) throws Exception {
		waitFor(id, null);
		JSONArray found = new JSONArray();
		for (String r : StatCollector.records()) {
			JSONArray events = new JSONObject(r).optJSONArray("event");
			for (int i = 0; events != null && i < events.length(); i++) {
				if (events.getJSONObject(i).getString("id").equals(id)) {
					found.put(events.getJSONObject(i));
				}
			}
		}
		return found;
	}

	@Test
	public void statCommandsAreUploadedAsEvents() throws Exception {
		BridgeHarness h = new BridgeHarness();
		String click = uid("click"), timer = uid("timer"), action = uid("action");
		h.send("{\"cmd\":\"clickStat\",\"eventId\":\"" + click + "\",\"label\":\"btn\"}");
		h.send("{\"cmd\":\"timerStat\",\"eventId\":\"" + timer + "\",\"label\":\"room\",\"duration\":1500}");
		// This second timerStat has no duration, and the check that only one timer event arrives
		// shows that it is not uploaded.
		h.send("{\"cmd\":\"timerStat\",\"eventId\":\"" + timer + "\",\"label\":\"room\"}");
		h.send("{\"cmd\":\"report_user_aciton\",\"action\":\"" + action + "\"}");
		upload(action);
		assertEquals("btn", events(click).getJSONObject(0).getString("label"));
		JSONArray timed = events(timer);
		assertEquals(1, timed.length());
		// The 1500 sent as duration comes back under the key "du".
		assertEquals(1500, timed.getJSONObject(0).getLong("du"));
		assertEquals(1, events(action).length());
	}
}
