/*
 * Checks three SDK rules on top of LiveTestBase's setup: how getSignedJson builds its signature,
 * how GPDataManager and LibDb store and reload rows, and how GPNetwork treats a message that is
 * sent again while an earlier send of it is still pending. Each check rereads state from a fresh
 * source, such as a new manager on the same directory or the CDN reports LivePlatform collected,
 * rather than from the object that wrote it.
 */
package com.selvevel.commom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.sdk.report.common.Md5Util;
import com.selvevel.commom.config.WKTVConfigManager;
import com.selvevel.commom.tools.WKOSTools;
import com.selvevel.data.user.UserData;
import com.syneria.common.config.URLConfig;
import com.syneria.sdk.LiveTestBase;
import com.solradex.framework.data.GPData;
import com.solradex.framework.data.GPDataManager;
import com.solradex.framework.data.GPNetworkMessage;
import com.solradex.framework.network.GPNetwork;
import com.solradex.manager.LibDb;
import com.solradex.manager.LibDbManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stub.server.LivePlatform;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest extends LiveTestBase {

	@Test
	public void signedJsonSignsTheSortedParamsWithTheSecret() throws Exception {
		HashMap<String, String> params = new HashMap<>();
		params.put("yid", "y1");
		params.put("b", "2");
		JSONObject json = WKTVClient.getInstance().getSignedJson(params);
		long ts = json.getLong("timestamp");
		// The timestamp follows the config's platform time, to within one second.
		assertTrue(Math.abs(ts - WKTVConfigManager.getInstance().getConfig().getNowTime()) <= 1);
		assertEquals("android", json.getString("__plat"));
		assertEquals("ssjj", json.getString("client"));
		// Key and value of each param are joined in ASCII key order, added fields included, and
		// then the secret given to initSDK is appended; underscores sort before letters, so the
		// __plat and __version pairs come first and "b2" comes before "client".
		String signed = "__platandroid__version" + WKOSTools.getVersion() + "b2clientssjjm2" + json.getString("m2")
				+ "timestamp" + ts + "yidy1secret-key";
		assertEquals(Md5Util.md5(signed), json.getString("signature"));
	}

	/**
	 * The identity encryptor and decryptor store rows as given. Each instance opens rules_users.db
	 * in the given directory and loads its rows, so a new instance shows what the last saveDatas
	 * wrote.
	 */
	static class Users extends GPDataManager {
		Users(File dir) {
			super(UserData.class);
			openDbWithFilePath(dir.getPath(), "rules_users.db");
			loadDatas();
		}

		public GPData encryptor(GPData data) { return data; }
		public GPData decryptor(GPData data) { return data; }

		String yids() {
			StringBuilder sb = new StringBuilder();
			for (GPData d : getDatas()) {
				sb.append(((UserData) d).getYid()).append(' ');
			}
			return sb.toString().trim();
		}
	}

	private static UserData user(String yid) {
		UserData u = new UserData();
		u.setId(yid);
		u.setYid(yid);
		return u;
	}

	@Test
	public void dataManagerSavesKeptAndDeletesRemovedData() throws Exception {
		File dir = Files.createTempDirectory("rules").toFile();
		Users first = new Users(dir);
		UserData a = user("a");
		first.updateData(a);
		first.updateData(user("b"));
		// Updating a again keeps one a at its first place, as the "a b" read by the second manager
		// shows.
		first.updateData(a);
		first.saveDatas();
		Users second = new Users(dir);
		assertEquals("a b", second.yids());
		// Index 0 holds a, so removing it and adding c leaves "b c" in the file.
		second.removeData(0);
		second.updateData(user("c"));
		second.saveDatas();
		assertEquals("b c", new Users(dir).yids());
		second.removeAllData(false);
		second.saveDatas();
		assertEquals("", new Users(dir).yids());

		// a closed manager is not handed out again for its config
		LibDbManager.DbConfig config = new LibDbManager.DbConfig().setDbDir(dir).setDbName("rules_closed.db");
		LibDb.getLibDbManager(config).save(user("d"));
		LibDb.getLibDbManager(config).close();
		// After close, getLibDbManager still gives a working manager for the config, and it reads
		// "d" from the same file.
		assertEquals("d", LibDb.getLibDbManager(config).findFirst(UserData.class).getYid());
	}

	@Test
	public void networkSendsAMessageOnceWhileItIsInFlight() throws Exception {
		// The probe picks this test's CDN reports out of all those LivePlatform collected.
		String probe = "p" + System.nanoTime();
		List<Integer> results = new CopyOnWriteArrayList<>();
		GPNetwork network = new GPNetwork();
		GPNetworkMessage message = new GPNetworkMessage() {
			public String getUrl() { return URLConfig.CDN_PART; }
			public JSONObject toJSON() {
				try {
					return new JSONObject().put("probe", probe);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
			public void dealWithNetworkResult(int status, String result) {
				results.add(status);
				// the fourth reply sends the message again
				if (results.size() == 4) {
					network.get(this);
				}
			}
		};
		network.get(message);
		// The second get, made while the first is in flight, is dropped, so only one reply comes;
		// the two posts behave the same way.
		network.get(message);
		await(() -> results.size() == 1);
		network.post(message);
		network.post(message);
		await(() -> results.size() == 2);
		network.get(message);
		await(() -> results.size() == 3);
		network.get(message);
		// Five replies are awaited: the fourth reply sends again from inside its own callback, and
		// that send goes out.
		await(() -> results.size() == 5);
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		// Status 3 on each of the five replies and five reports carrying the probe match the five
		// sends that went out; the sleep and the final idle give any dropped duplicate a chance to
		// show up.
		assertEquals(List.of(3, 3, 3, 3, 3), results);
		assertEquals(5, LivePlatform.cdnReports.stream().filter(r -> probe.equals(r.get("probe"))).count());
	}
}
