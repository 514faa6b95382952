/*
 * Checks storage rules below QHStatAgent. Report-level bits and sampling drop events before they
 * are stored. mergeFileInto packs base64-gzipped lines up to the package size. Saving a header and
 * saving data at the same time does not deadlock. A failed upload keeps the data and clears its
 * failure flag after a later send succeeds.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.qihoo.sdk.report.common.FileUtils;
import com.qihoo.sdk.report.common.SdkConfig;
import com.qihoo.sdk.report.common.StatUtils;
import com.qihoo.sdk.report.store.DataStore;
import com.qihoo.sdk.report.store.FileReportStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StatCollector;

@RunWith(RobolectricTestRunner.class)
public class StatRulesTest extends StatTestBase {

	@Test
	public void eventsAreDroppedByReportLevelBitAndSampling() throws Exception {
		String off = uid("off"), sampledOut = uid("sampled"), on = uid("on");
		// Clearing bit 16 turns the default 204151 into 138615, and with that value this plain
		// event is expected to be dropped.
		SdkConfig.setLimitItems(app, 204151L & ~(1L << 16));
		try {
			QHStatAgent.onEvent(app, off);
			drain();
		} finally {
			SdkConfig.setLimitItems(app, 204151L);
		}
		// Plan B is set to 0, so this B event is expected to be dropped, while the plan A event
		// below is still stored.
		SdkConfig.updateSampling(app, "B", 0);
		QHStatAgent.onEvent(app, sampledOut, "l", 1, QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.B);
		QHStatAgent.onEvent(app, on, "l", 1, QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.A);
		upload(on);
		String all = StatCollector.records().toString();
		assertFalse(all.contains(off));
		assertFalse(all.contains(sampledOut));
	}

	/**
	 * Writes each record as one base64-gzipped line and merges src into an empty dst. It checks
	 * that src is removed, then decodes the non-empty lines of dst back to JSON.
	 */
	private static List<JSONObject> merge(File dir, String... records) throws Exception {
		StringBuilder source = new StringBuilder();
		for (String r : records)
			source.append(StatUtils.base64Gzip(r)).append('\n');
		String src = new File(dir, "src").getPath(), dst = new File(dir, "dst").getPath();
		FileUtils.writeText(src, source.toString());
		FileUtils.writeText(dst, "");
		FileReportStore.mergeFileInto(src, dst);
		assertFalse(new File(src).exists());
		List<JSONObject> lines = new ArrayList<>();
		for (String line : FileUtils.readFile(dst).split("\n"))
			if (!TextUtils.isEmpty(line))
				lines.add(new JSONObject(StatUtils.gunzipBase64(line)));
		return lines;
	}

	@Test
	public void mergeJoinsLinesUntilTheLineLimitAndKeepsHeadersApart() throws Exception {
		String[] records = { "{\"event\":[{\"id\":\"a\"}]}", "{\"event\":[{\"id\":\"b\"}]}",
				"{\"header\":{\"n\":1}}", "{\"header\":{\"n\":2}}", "{}" };
		List<JSONObject> lines = merge(app.getFilesDir(), records);
		// Under the default size of 5120, the five records become two lines. The first holds both
		// events and header 1, and the second holds header 2.
		assertEquals(2, lines.size());
		assertEquals(2, lines.get(0).getJSONArray("event").length());
		assertEquals(1, lines.get(0).getJSONObject("header").getInt("n"));
		assertEquals(2, lines.get(1).getJSONObject("header").getInt("n"));
		// With a package size of 1 no join fits, so each of the five records stays on its own
		// line.
		SdkConfig.setPackageMaxSize(app, 1);
		try {
			assertEquals(5, merge(app.getFilesDir(), records).size());
		} finally {
			SdkConfig.setPackageMaxSize(app, 5120);
		}
	}

	@Test
	public void aHeaderAndDataSavedAtOnceFromTwoThreadsBothFinish() throws Exception {
		QHStatAgent.init(app);
		DataStore store = FileReportStore.getInstance();
		JSONObject header = QHStatAgent.getClientDataJSONObject(app, false);
		JSONObject event = new JSONObject().put("id", uid("both"));
		store.saveEvent(app, header, 0L, QHStatAgent.DataUploadLevel.L5);
		// the next header is appended while the other thread, inside the store, saves data
		Thread withHeader = new Thread(() -> store.saveEvent(app, header, 0L, QHStatAgent.DataUploadLevel.L5));
		Thread withData = new Thread(() -> {
			// The data thread holds the store's monitor while it starts the header thread and
			// waits until that thread is BLOCKED. This forces the header save to wait on the lock
			// during the data save. A lock-order deadlock would leave a thread alive after the 10
			// s joins.
			synchronized (store) {
				withHeader.start();
				while (withHeader.getState() != Thread.State.BLOCKED)
					Thread.yield();
				store.saveData(app, "event", event, QHStatAgent.DataUploadLevel.L5);
			}
		});
		withHeader.setDaemon(true);
		withData.setDaemon(true);
		withData.start();
		withData.join(10000);
		withHeader.join(10000);
		assertFalse("deadlock", withData.isAlive() || withHeader.isAlive());
	}

	@Test
	public void failedUploadKeepsDataForTheNextUpload() throws Exception {
		String id = uid("kept");
		// Clears the static failure flag, so the wait below sees only this test's failure.
		QHStatAgent.setUploadFailed(false);
		String url = SdkConfig.plogUrl;
		// every send fails from before the event is stored, including those of other threads
		SdkConfig.plogUrl = "http://p.stats.example/nothing-here";
		try {
			QHStatAgent.onEvent(app, id);
			drain();
			QHStatAgent.upload(app);
			for (int i = 0; i < 40 && !QHStatAgent.uploadFailed; i++)
				Thread.sleep(250);
			assertTrue(QHStatAgent.uploadFailed);
			assertFalse(StatCollector.records().toString().contains(id));
		} finally {
			SdkConfig.plogUrl = url;
		}
		// With the real URL back, this upload must deliver the event kept from the failed attempt.
		upload(id);
		// a send of the failing window may still end after this one
		for (int i = 0; i < 40 && QHStatAgent.uploadFailed; i++)
			Thread.sleep(250);
		assertFalse(QHStatAgent.uploadFailed);
	}
}
