/*
 * Runs the SELVEVEL facade against LivePlatform: config loading with a skewed platform clock, user
 * binding and its errors, chat-room messages as two clients see them, and playback with its CDN
 * statistics. Callbacks append strings to the events list inherited from LiveTestBase, and helpers
 * such as send and onlineNum wait for the next entry, so each step is checked before the next one
 * starts. platformBack resets the static clockSkew and down flags after each test. Per-instance
 * yid and host values keep users and rooms from other tests apart.
 */
package com.syneria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvevel.commom.config.WKTVConfig;
import com.selvevel.commom.config.WKTVConfigManager;
import com.selvevel.commom.module.OnlineNumGetManger;
import com.selvevel.data.user.UserData;
import com.selvevel.data.user.UserDataConfig;
import com.selvevel.data.user.UserDataManager;
import com.selvevel.player.IjkVideoView;
import com.selvevel.player.callback.WKVideoCallback;
import com.solradex.framework.network.GPNetwork;
import com.solradex.manager.Http;
import com.solradex.manager.LibDbManager;
import com.torvizo.torvizo.chat.message.MessageData;
import com.torvizo.torvizo.chat.message.MessageNetworkPoster;
import com.torvizo.torvizo.chat.message.SendCloseRoomMessageNetworkPoster;
import com.torvizo.torvizo.chat.message.SendForbiddenUserMessageNetworkPoster;
import com.torvizo.torvizo.chat.message.callback.WKChatCallback;
import com.torvizo.torvizo.chat.message.client.WKTVMiopClient;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.server.LivePlatform;

@RunWith(RobolectricTestRunner.class)
public class SelvevelTest extends LiveTestBase {
	private final String yid = "yid" + System.nanoTime();
	private final String host = "host" + System.nanoTime();

	@After
	public void platformBack() {
		LivePlatform.clockSkew = 0;
		LivePlatform.down = false;
	}

	@Test
	public void configTimeOffsetAndBindUser() {
		// A 3600 s skew makes the platform report a time one hour ahead, and after the reload
		// getNowTime follows it to within 2 s.
		LivePlatform.clockSkew = 3600;
		loadConfig();
		long offset = WKTVConfigManager.getInstance().getConfig().getNowTime() - System.currentTimeMillis() / 1000;
		assertTrue("offset " + offset, Math.abs(offset - 3600) <= 2);
		// A separate LibDbManager on the SDK's config database checks that the config was saved as
		// well: one row, holding the skewed time.
		LibDbManager configDb = new LibDbManager(new LibDbManager.DbConfig().setDbName("selvevel_config.db"));
		await(() -> configDb.findAll(WKTVConfig.class) != null && configDb.findAll(WKTVConfig.class).size() == 1
				&& Math.abs(configDb.findFirst(WKTVConfig.class).getNowTime() - System.currentTimeMillis() / 1000 - 3600) <= 2);
		assertEquals("1001", configDb.findFirst(WKTVConfig.class).getChatApp());

		// signed requests carry the platform's time
		assertEquals("ok " + yid + " true", bind(yid));
		// Binding the same yid a second time reports isNewUser false.
		assertEquals("ok " + yid + " false", bind(yid));
		assertEquals(yid, UserDataManager.getInstance().getUserData().getYid());
		LibDbManager userDb = new LibDbManager(UserDataConfig.getDbConfig());
		await(() -> userDb.findAll(UserData.class) != null && userDb.findAll(UserData.class).size() == 1
				&& yid.equals(userDb.findFirst(UserData.class).getYid()));

		assertEquals("error 0 52", bind(""));
		// Raising the skew to 7200 s leaves the loaded 3600 s offset an hour off, and the bind
		// then fails with -997; with the platform down it fails with type 1 and -300.
		LivePlatform.clockSkew = 7200;
		assertEquals("error 0 -997", bind(yid));
		LivePlatform.down = true;
		assertEquals("error 1 -300", bind(yid));
	}

	/** Records what a chat client is told. */
	class Chat implements WKChatCallback {
		final List<String> messages = new CopyOnWriteArrayList<>();

		public void onConnectSuccess() { events.add("connect"); }
		public void onConnectClose(int type) { events.add("close " + type); }
		public void onConnectError(int type, String errNo, String errMsg) { events.add("connect error " + errNo); }
		public void onConnectStop() { events.add("stop"); }
		public void onSendMessageSuccess() { events.add("sent"); }
		public void onSendMessageError(int type, String errNo, String errMsg) { events.add("send error " + type + " " + errNo); }

		public void onReceiveMessage(MessageData m) {
			messages.add(m.getType() + "|" + m.getYid() + "|" + m.getHostYid() + "|" + m.getContent() + "|"
					+ m.getExt() + "|" + m.getGiftId() + "|" + m.getGiftPrice());
		}
	}

	/**
	 * The count is taken before r runs, so the result is the first event that r caused and not one
	 * left from an earlier step.
	 */
	private String send(Runnable r) {
		int n = events.size();
		r.run();
		await(() -> events.size() > n);
		return events.get(n);
	}

	private String onlineNum() {
		List<String> got = new ArrayList<>();
		sdk.getOnlineNum(host, new OnlineNumGetManger.WKOnlineNumCallback() {
			public void onGetOnlineNumSuccess(String num) { got.add(num); }
			public void onGetOnlineNumError(int errType, String errNo, String errMsg) { got.add("error " + errNo); }
		});
		await(() -> !got.isEmpty());
		return got.get(0);
	}

	/** A second client in the room: the chat address asked for as the SDK asks, the SDK's MIOP client. */
	private WKTVMiopClient secondClient(Chat chat) throws Exception {
		// The reply's first chat_addr_list entry is split as host:port, and the reply's rid,
		// appid, ts, sign and authType start the second MIOP client.
		MessageNetworkPoster poster = new MessageNetworkPoster(host, "" + System.currentTimeMillis(), "false", null);
		List<String> got = new ArrayList<>();
		Http.get(poster.getUrl(), poster.toJSON(), new Http.HttpCallback() {
			public void onSuccess(String result) { got.add(result); }
			public void onFinished() {}
			public void onError(Throwable ex, boolean isOnCallback) { got.add(ex.toString()); }
			public void onCancelled(String detailMessage) {}
		});
		await(() -> !got.isEmpty());
		JSONObject d = new JSONObject(got.get(0)).getJSONObject("data");
		String[] addr = d.getJSONArray("chat_addr_list").getString(0).split(":");
		WKTVMiopClient client = WKTVMiopClient.getNewInstance();
		client.start(addr[0], Integer.parseInt(addr[1]), d.getString("rid"), d.getString("appid"), d.getString("ts"),
				d.getString("sign"), d.getString("authType"), chat);
		return client;
	}

	@Test
	public void chatRoomMessagesReachTheRoom() throws Exception {
		bind(yid);
		Chat mine = new Chat();
		Chat other = new Chat();
		sdk.enterChatRoom(host, mine);
		await(() -> events.contains("connect"));
		WKTVMiopClient client = secondClient(other);
		// onlineNum is asked again on each check until both clients are counted.
		await(() -> "2".equals(onlineNum()));

		assertEquals("sent", send(() -> sdk.sendMessage("hello")));
		assertEquals("sent", send(() -> sdk.sendGiftMessage("g1", "10", "thanks")));
		assertEquals("sent", send(() -> sdk.sendEnterRoomMessage("in")));
		assertEquals("sent", send(() -> sdk.sendFollowHostMessage("fan")));
		assertEquals("sent", send(() -> sdk.sendGlobalMessage("{\"n\":1}")));
		assertEquals("sent", send(() -> sdk.sendGlobalGiftMessage(host, "g2", "99", "big")));
		// These two posters go straight through GPNetwork with message types "401" and "513", and
		// they report to mine.
		assertEquals("sent", send(() -> new GPNetwork().post(new SendForbiddenUserMessageNetworkPoster("401", yid, host, yid, "quiet", mine))));
		assertEquals("sent", send(() -> new GPNetwork().post(new SendCloseRoomMessageNetworkPoster("513", yid, host, yid, "bye", mine))));
		// An empty message is refused with type 0 and code 53, and nothing from it reaches the
		// room: the expected list has eight entries for the eight sends that succeeded.
		assertEquals("send error 0 53", send(() -> sdk.sendMessage("")));
		// The global message (300) shows host "0" with its content in ext, and the close-room
		// message (513) carries no yid.
		List<String> expected = List.of("1|" + yid + "|" + host + "|hello|||", "206|" + yid + "|" + host + "||thanks|g1|10",
				"200|" + yid + "|" + host + "||in||", "211|" + yid + "|" + host + "||fan||", "300|" + yid + "|0||{\"n\":1}||",
				"311|" + yid + "|" + host + "||big|g2|99", "401|" + yid + "|" + host + "||quiet||", "513||" + host + "||bye||");
		await(() -> other.messages.size() >= expected.size() && mine.messages.size() >= expected.size());
		assertEquals(expected, other.messages);
		assertEquals(expected, mine.messages);

		sdk.leaveChatRoom();
		await(() -> events.contains("stop") && "1".equals(onlineNum()));
		// Once the room is left, sending fails with type 1 and code -200.
		assertEquals("send error 1 -200", send(() -> sdk.sendMessage("late")));
		UserData nobody = new UserData();
		nobody.setId("nobody");
		UserDataManager.getInstance().updateData(nobody);
		// With a current user that has no yid, a gift send fails with code -100.
		assertEquals("send error 1 -100", send(() -> sdk.sendGiftMessage("g1", "1", "nobody")));
		client.stop();
		// Stopping the second client brings the count down to "0".
		await(() -> "0".equals(onlineNum()));

		// leaving while the chat address is still being fetched connects no client
		events.clear();
		// Leaving right after entering, while the address request is still out; the 2 s wait gives
		// a late connect time to happen, and the empty events and "0" count show that none did.
		sdk.enterChatRoom(host, mine);
		sdk.leaveChatRoom();
		long end = System.currentTimeMillis() + 2000;
		await(() -> System.currentTimeMillis() > end);
		assertEquals("0", onlineNum());
		assertEquals(List.of(), events);
	}

	@Test
	public void playHandsFramesOnAndPostsStatistics() {
		List<String> frames = new CopyOnWriteArrayList<>();
		IjkVideoView view = new IjkVideoView();
		view.initVideoView(RuntimeEnvironment.getApplication(), 64, 48,
				(data, w, h, format) -> frames.add(data.length + " " + w + "x" + h));
		WKVideoCallback callback = new WKVideoCallback() {
			public void onPreparing() { events.add("preparing"); }
			public void onLoading() { events.add("loading"); }
			public void onPlaying() { events.add("playing"); }
			public void onEnd() { events.add("end"); }
			public void onPullAddrSuccess() { events.add("pull"); }
			public void onPullAddrError(int type, String reason, String text) { events.add("pull error " + type + " " + reason); }
		};
		events.clear();
		LivePlatform.cdnReports.clear();
		sdk.startPlay(view, host, callback);
		// the stream ends after 10 frames; the player is reloaded and plays again
		await(() -> events.stream().filter("playing"::equals).count() >= 2 && frames.size() > 10);
		// The first play reports pull, preparing and playing; when the stream ends, loading and a
		// new pull follow.
		assertEquals(List.of("pull", "preparing", "playing", "loading", "pull"), events.subList(0, 5));
		assertTrue(frames.stream().allMatch((64 * 48 * 4 + " 64x48")::equals));
		Map<String, String> ended = report("/b/cdn/s/pull", "1");
		// 10 frames of 12288 bytes give the 122880 bytes reported for the play that ended with
		// reason "1".
		assertEquals("122880", ended.get("downloadsize"));
		assertEquals("1", ended.get("suc"));
		assertEquals("ssjj", ended.get("app"));

		// a segment is posted every pull_stat_interval (60) seconds while a player plays
		await(() -> {
			// Each check moves the looper's clock on 61 s, past the 60 s interval, so a segment
			// report falls due without real waiting.
			ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
			return LivePlatform.cdnReports.stream().anyMatch(r -> r.get("path").endsWith("/pull_segment"));
		});
		sdk.stopPlay();
		assertTrue(events.contains("end"));
		// stopPlay leads to a pull report with end reason "3".
		report("/b/cdn/s/pull", "3");
		int shown = frames.size();
		events.clear();
		// An empty host fails the pull with type 0 and reason 54, and at most one more frame is
		// shown.
		sdk.startPlay(new IjkVideoView(), "", callback);
		await(() -> !events.isEmpty());
		assertEquals("pull error 0 54", events.get(0));
		assertTrue(frames.size() <= shown + 1);
		sdk.stopPlay();
	}

	/** The last CDN report posted to path that ended for the given reason. */
	private Map<String, String> report(String path, String reason) {
		// Waits for a matching report first, then reduces to the last one, so repeated reports for
		// the same reason yield the newest.
		await(() -> LivePlatform.cdnReports.stream().anyMatch(r -> path.equals(r.get("path")) && reason.equals(r.get("endreason"))));
		return LivePlatform.cdnReports.stream().filter(r -> path.equals(r.get("path")) && reason.equals(r.get("endreason")))
				.reduce((a, b) -> b).get();
	}
}
