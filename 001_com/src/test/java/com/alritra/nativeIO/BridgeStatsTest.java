package com.alritra.nativeIO;

import static org.junit.Assert.assertEquals;

import com.qihoo.sdk.report.StatTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** clickStat, timerStat and report_user_aciton reach the statistics collector as events. */
@RunWith(RobolectricTestRunner.class)
public class BridgeStatsTest extends StatTestBase {

	@Test
	public void statCommandsAreUploadedAsEvents() throws Exception {
		BridgeHarness h = new BridgeHarness();
		String click = uid("click"), timer = uid("timer"), action = uid("action");
		h.send("{\"cmd\":\"clickStat\",\"eventId\":\"" + click + "\",\"label\":\"btn\"}");
		h.send("{\"cmd\":\"timerStat\",\"eventId\":\"" + timer + "\",\"label\":\"room\",\"duration\":1500}");
		h.send("{\"cmd\":\"timerStat\",\"eventId\":\"" + timer + "\",\"label\":\"room\"}");
		h.send("{\"cmd\":\"report_user_aciton\",\"action\":\"" + action + "\"}");
		JSONArray events = upload(action).getJSONArray("event");
		int found = 0;
		for (int i = 0; i < events.length(); i++) {
			JSONObject e = events.getJSONObject(i);
			if (e.getString("id").equals(click)) {
				assertEquals("btn", e.getString("label"));
			} else if (e.getString("id").equals(timer)) {
				assertEquals(1500, e.getLong("du"));
			} else if (!e.getString("id").equals(action)) {
				continue;
			}
			found++;
		}
		assertEquals(3, found);
	}
}
