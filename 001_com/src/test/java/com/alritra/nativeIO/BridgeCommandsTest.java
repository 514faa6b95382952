/*
 * Robolectric tests that drive the native bridge through a BridgeHarness: each test sends JSON
 * commands as the game would and checks the JSON replies, picked out by their cmd. setUp sends
 * initSdk first, and most tests then sign a user in through the bridge's login with a scripted
 * FtnnLoginSDK result. The platform keeps accounts, friends, ranks and locations from one call to
 * the next, so later assertions in a test depend on its earlier steps. call requires exactly one
 * new reply of the named cmd, and noReply requires no new output line at all.
 */
package com.alritra.nativeIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;

import com.alritra.gamesdk.android.GamePlatform;
import com.qihoo.sdk.report.StatTestBase;
import com.sj4399.login.FtnnLoginSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.List;

/** The bridge commands whose work is the platform's, the pages', the shop's and the device's. */
@RunWith(RobolectricTestRunner.class)
public class BridgeCommandsTest {
	private BridgeHarness h;

	@Before
	public void setUp() {
		h = new BridgeHarness();
		h.send("{\"cmd\":\"initSdk\",\"appKey\":\"k1\",\"channel\":\"ch1\"}");
	}

	@After
	public void settleSdk() throws Exception {
		StatTestBase.settle();
	}

	/** Sends the command; it must bring exactly one new reply, of the given cmd. */
	private JSONObject call(String json, String reply) {
		// Counting the replies of that cmd before sending lets call return the new one,
		// r.get(before), even when earlier steps produced the same cmd.
		int before = h.replies(reply).size();
		h.send(json);
		List<JSONObject> r = h.replies(reply);
		// On failure the message shows the command and every line seen so far.
		assertEquals(json + " -> " + h.lines(), before + 1, r.size());
		return r.get(before);
	}

	private void noReply(String json) {
		int before = h.lines().size();
		h.send(json);
		// Counts every line, so noReply also fails if a reply with any other cmd appears.
		assertEquals(json + " -> " + h.lines(), before, h.lines().size());
	}

	/** Logs the account in through the bridge's login; gives the platform uid. */
	private String login(String account) throws JSONException {
		FtnnLoginSDK.getInstance().nextLogin(100, account);
		// Code 100 makes the scripted login succeed; the uid is read from the user object of
		// login_success_ret.
		return call("{\"cmd\":\"login\"}", "login_success_ret").getJSONObject("user").getString("uid");
	}

	@Test
	public void accountLoginUpgradeBindAndLogout() throws Exception {
		FtnnLoginSDK.getInstance().nextLogin(101, "acc");
		// A cancelled login (101) answers login_back_ret, not login_failed_ret.
		call("{\"cmd\":\"login\"}", "login_back_ret");
		FtnnLoginSDK.getInstance().nextLogin(7, "acc");
		JSONObject r = call("{\"cmd\":\"login\"}", "login_failed_ret");
		// Code 7 arrives as errorCode 1 with the generic failure text.
		assertEquals(1, r.getInt("errorCode"));
		assertEquals("登录失败", r.getString("errorInf"));
		String uid = login("acc");

		// Without a password the command draws no reply of any kind.
		noReply("{\"cmd\":\"upgradeAccount\",\"account\":\"acc1\"}");
		r = call("{\"cmd\":\"upgradeAccount\",\"account\":\"acc1\",\"password\":\"pw\"}", "upgrade_account_success_ret");
		assertEquals(uid, r.getString("uid"));
		assertEquals("acc1", r.getString("account"));
		// The same signed-in user cannot upgrade a second time and is refused with ERR_REFUSED.
		r = call("{\"cmd\":\"upgradeAccount\",\"account\":\"acc2\",\"password\":\"pw\"}", "upgrade_account_failed_ret");
		assertEquals(GamePlatform.ERR_REFUSED, r.getInt("errorCode"));
		// Mobile "12" draws no reply, while "13800000000" is bound and echoed back.
		noReply("{\"cmd\":\"bindMobile\",\"mobile\":\"12\"}");
		assertEquals("13800000000", call("{\"cmd\":\"bindMobile\",\"mobile\":\"13800000000\"}", "bind_mobile_success").getString("mobile"));

		call("{\"cmd\":\"logoutAccount\"}", "login_out_ret");
		assertEquals(null, FtnnLoginSDK.getInstance().getUser());
		r = call("{\"cmd\":\"upgradeAccount\",\"account\":\"acc3\",\"password\":\"pw\"}", "upgrade_account_failed_ret");
		// After logout the upgrade fails with ERR_STATE instead of ERR_REFUSED, because no user is
		// signed in.
		assertEquals(GamePlatform.ERR_STATE, r.getInt("errorCode"));
	}

	@Test
	public void profileFieldsPicturesAndUserInfo() throws Exception {
		String uid = login("prof");
		assertEquals("Ann", call("{\"cmd\":\"setUserInfo\",\"nickname\":\"Ann\"}", "set_user_info_success_ret").getString("nickname"));
		call("{\"cmd\":\"setPreHeadUrl\",\"url\":\"http://platform.example/h.png\"}", "set_pre_head_success_ret");
		File pic = File.createTempFile("avatar", ".png");
		pic.deleteOnExit();
		call("{\"cmd\":\"setUserAvatar\",\"path\":\"" + pic.getPath() + "\"}", "set_user_avatar_success_ret");
		// postLifePic fails on a path that does not exist, so the user record has no lifePic, as
		// checked below.
		call("{\"cmd\":\"postLifePic\",\"path\":\"/no/such.png\"}", "post_life_pic_failed_ret");

		JSONArray users = call("{\"cmd\":\"getUserInfo\",\"uids\":[\"" + uid + "\",\"nobody\"]}",
				"get_platform_user_success_ret").getJSONArray("users");
		// Unknown uids are dropped, so asking for two uids gives back one user.
		assertEquals(1, users.length());
		assertEquals("Ann", users.getJSONObject(0).getString("nickname"));
		assertEquals("http://platform.example/h.png", users.getJSONObject(0).getString("headUrl"));
		assertTrue(users.getJSONObject(0).has("avatar"));
		assertFalse(users.getJSONObject(0).has("lifePic"));
	}

	@Test
	public void friendRequestVerifiedIsListedUntilDeleted() throws Exception {
		// b binds a mobile so that a's contact upload can match it later.
		String b = login("friend-b");
		call("{\"cmd\":\"bindMobile\",\"mobile\":\"13900000001\"}", "bind_mobile_success");
		String a = login("friend-a");
		call("{\"cmd\":\"addFriend\",\"uid\":\"" + b + "\"}", "add_friend_success_ret");
		// While a is signed in, adding a as a friend fails.
		call("{\"cmd\":\"addFriend\",\"uid\":\"" + a + "\"}", "add_friend_failed_ret");
		JSONArray contacts = call("{\"cmd\":\"postFriendContact\",\"contacts\":[\"13900000001\",\"13900000002\"]}",
				"get_contact_list_success_ret").getJSONArray("contacts");
		// Contacts come back in request order: a number bound to a user carries that user's uid,
		// and an unbound number carries none.
		assertEquals(b, contacts.getJSONObject(0).getString("uid"));
		assertFalse(contacts.getJSONObject(1).has("uid"));
		call("{\"cmd\":\"inviteFriendContact\",\"mobile\":\"13900000002\"}", "invite_contact_friend_success_ret");
		// 13900000002 was in the uploaded contacts and 13900000003 was not; the test expects only
		// the first invite to succeed.
		call("{\"cmd\":\"inviteFriendContact\",\"mobile\":\"13900000003\"}", "invite_contact_friend_fail_ret");
		call("{\"cmd\":\"complain_the_other_user\",\"uid\":\"" + b + "\",\"reason\":\"spam\"}", "complain_the_other_user_succ");
		// Complaining about the signed-in user itself fails.
		call("{\"cmd\":\"complain_the_other_user\",\"uid\":\"" + a + "\",\"reason\":\"me\"}", "complain_the_other_user_fail");

		// Signing in again as friend-b makes b the platform user, so the request list below is
		// b's.
		login("friend-b");
		JSONArray req = call("{\"cmd\":\"getReqFriendList\"}", "get_friend_req_list_success_ret").getJSONArray("requests");
		assertEquals(a, req.getJSONObject(0).getString("uid"));
		call("{\"cmd\":\"sendFriendReqVerify\",\"uid\":\"" + a + "\",\"agree\":true}", "send_friend_request_verify_success_ret");
		// A request can be verified only once; the second try fails.
		call("{\"cmd\":\"sendFriendReqVerify\",\"uid\":\"" + a + "\",\"agree\":true}", "send_friend_request_verify_failed_ret");
		JSONArray friends = call("{\"cmd\":\"getFriendList\"}", "get_friend_list_success_ret").getJSONArray("friends");
		assertEquals(1, friends.length());
		assertEquals(a, friends.getJSONObject(0).getString("uid"));

		call("{\"cmd\":\"deleteFriend\",\"uid\":\"" + a + "\"}", "delete_friend_success_ret");
		// Deleting the same friend twice fails the second time, and the list is empty afterwards.
		call("{\"cmd\":\"deleteFriend\",\"uid\":\"" + a + "\"}", "delete_friend_failed_ret");
		assertEquals(0, call("{\"cmd\":\"getFriendList\"}", "get_friend_list_success_ret").getJSONArray("friends").length());
	}

	@Test
	public void logsSharesAndThirdCallsNeedASignedInUser() throws Exception {
		login("logs");
		assertEquals("boot ok", call("{\"cmd\":\"report_client_instant_log\",\"log\":\"boot ok\"}", "report_client_instant_log").getString("log"));
		call("{\"cmd\":\"share\",\"title\":\"t\",\"url\":\"http://platform.example/s\"}", "weixin_share_success_ret");
		// ext comes back as the same string and is not parsed into JSON.
		assertEquals("{\"a\":1}", call("{\"cmd\":\"thirdExtend\",\"ext\":\"{\\\"a\\\":1}\"}", "third_extend_success_ret").getString("ext"));
		call("{\"cmd\":\"logoutAccount\"}", "login_out_ret");
		call("{\"cmd\":\"share\",\"title\":\"t\",\"url\":\"http://platform.example/s\"}", "weixin_share_failed_ret");
		// After logout the log command still answers with its own cmd, but the reply carries
		// errorCode ERR_STATE.
		assertEquals(GamePlatform.ERR_STATE, call("{\"cmd\":\"report_client_instant_log\",\"log\":\"x\"}", "report_client_instant_log").getInt("errorCode"));
	}

	@Test
	public void rankAndNearbyPlayersFollowWhatWasReported() throws Exception {
		String a = login("rank-a");
		call("{\"cmd\":\"reportLBS\",\"lat\":39.9,\"lng\":116.4}", "report_lbs_success_ret");
		assertEquals(1, call("{\"cmd\":\"getRank\",\"score\":50}", "get_rank_list_success_ret").getInt("myRank"));
		String b = login("rank-b");
		// b has not reported a location yet, and its nearby search is expected to fail.
		call("{\"cmd\":\"getNearbyPlayer\"}", "get_nearby_player_failed_ret");
		// Latitude 99 lies beyond the ±90 range that any latitude can have, and is expected to
		// draw report_lbs_failed_ret.
		call("{\"cmd\":\"reportLBS\",\"lat\":99,\"lng\":0}", "report_lbs_failed_ret");
		call("{\"cmd\":\"reportLBS\",\"lat\":39.91,\"lng\":116.4}", "report_lbs_success_ret");
		JSONObject near = call("{\"cmd\":\"getNearbyPlayer\"}", "get_nearby_player_success_ret").getJSONArray("players").getJSONObject(0);
		assertEquals(a, near.getString("uid"));
		// The two points are 0.01 degree of latitude apart, which on a 6371 km sphere is 6371000 ×
		// 0.01 × π/180 ≈ 1112 m; the delta of 10 allows for small differences in the formula.
		assertEquals(1112, near.getDouble("distance"), 10);

		JSONObject rank = call("{\"cmd\":\"getRank\",\"score\":20}", "get_rank_list_success_ret");
		// b's score of 20 ranks below a's 50, so b is second and the list runs from the highest
		// score down.
		assertEquals(2, rank.getInt("myRank"));
		assertEquals(a, rank.getJSONArray("rank").getJSONObject(0).getString("uid"));
		assertEquals(b, rank.getJSONArray("rank").getJSONObject(1).getString("uid"));
	}

	@Test
	public void pagesFloatWindowSplashAndHomeKey() throws Exception {
		login("pages");
		call("{\"cmd\":\"showForum\"}", "show_bbs_back_ret");
		// showForum starts an ACTION_VIEW intent from the harness activity, pointing at /bbs on
		// the platform host.
		Intent page = shadowOf(h.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("platform.example", page.getData().getHost());
		assertEquals("/bbs", page.getData().getPath());
		call("{\"cmd\":\"showCustomerService\"}", "user_click_service_view_in_sdk");
		assertEquals("/service", shadowOf(h.activity).getNextStartedActivity().getData().getPath());

		ViewGroup content = h.activity.findViewById(android.R.id.content);
		int views = content.getChildCount();
		noReply("{\"cmd\":\"openFloatWnd\"}");
		// openFloatWnd adds one child to the content view and sends no reply.
		assertEquals(views + 1, content.getChildCount());
		noReply("{\"cmd\":\"hideFloatWnd\"}");
		noReply("{\"cmd\":\"hideSplashView\"}");
		// From views + 1 the count drops by two, so both the float window and the splash view are
		// removed from the content view.
		assertEquals(views - 1, content.getChildCount());

		// Android sends ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" when Home is pressed;
		// here the test sends it by hand.
		Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
		noReply("{\"cmd\":\"registerHomeKeyReceiver\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(home);
		assertEquals(1, homeKeyLogs());
		noReply("{\"cmd\":\"unregisterHomeKeyReceiver\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(home);
		// After unregistering, the second broadcast adds no log line.
		assertEquals(1, homeKeyLogs());
	}

	private long homeKeyLogs() {
		// The result of h.lines() is discarded; only the call matters, before ShadowLog is read.
		h.lines();
		return ShadowLog.getLogsForTag(RunCmd.TAG).stream().filter(l -> l.msg.equals("home key pressed")).count();
	}

	@Test
	public void shopAnswersUnpaidUntilPaid() throws Exception {
		login("shop");
		// The product list holds four entries, and the diamond list starts with diamond_10.
		assertEquals(4, call("{\"cmd\":\"getProductlist\"}", "get_product_list_ret").getJSONArray("products").length());
		JSONArray diamonds = call("{\"cmd\":\"requestDiamondList\"}", "request_diamond_list_success_ret").getJSONArray("products");
		assertEquals("diamond_10", diamonds.getJSONObject(0).getString("productId"));
		// Until setPaid(true), every purchase fails, and buy reports ERR_UNPAID.
		assertEquals(GamePlatform.ERR_UNPAID, call("{\"cmd\":\"buy\",\"productId\":\"coin_60\"}", "buy_failed_ret").getInt("errorCode"));
		call("{\"cmd\":\"payDiamond\",\"productId\":\"diamond_10\"}", "pay_diamond_failed_ret");
		call("{\"cmd\":\"buyCoinDirect\",\"productId\":\"coin_60\"}", "buy_coin_direct_failed_ret");
		// setPaid is shared platform state, so the finally block turns it off again for the tests
		// that follow.
		GamePlatform.getIns().setPaid(true);
		try {
			assertEquals(10, call("{\"cmd\":\"payDiamond\",\"productId\":\"diamond_10\"}", "pay_diamond_success_ret").getInt("diamonds"));
			// 10 diamonds minus 4 leaves 6, so consuming 7 next fails.
			assertEquals(6, call("{\"cmd\":\"consumeDiamond\",\"count\":4}", "consume_diamond_success_ret").getInt("diamonds"));
			call("{\"cmd\":\"consumeDiamond\",\"count\":7}", "consume_diamond_failed_ret");
			// An unknown productId fails even after payment is enabled.
			call("{\"cmd\":\"buyDanjiProduct\",\"productId\":\"no_such\"}", "buy_danji_product_failed_ret");
			call("{\"cmd\":\"buy\",\"productId\":\"coin_60\"}", "buy_success_ret");
		} finally {
			GamePlatform.getIns().setPaid(false);
		}
	}

	@Test
	public void thirdAppsInstalledOrMissing() throws Exception {
		ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
		ShadowPackageManager pm = shadowOf(h.activity.getPackageManager());
		// Registers the other app with a launcher activity so that both the install check and
		// open_third_app can find it.
		pm.addActivityIfNotPresent(other);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(other, launcher);

		String ask = "{\"cmd\":\"third_app_install_or_not\",\"packageName\":\"com.example.";
		assertTrue(call(ask + "other\"}", "third_app_install_ret").getBoolean("installed"));
		// An unknown package raises NameNotFoundException in the command, so the reply has
		// installed set to false.
		assertFalse(call(ask + "missing\"}", "third_app_install_ret").getBoolean("installed"));
		call("{\"cmd\":\"open_third_app\",\"packageName\":\"com.example.other\"}", "user_enter_third_apk");
		assertEquals(other, shadowOf(h.activity).getNextStartedActivity().getComponent());
		// Opening a missing app draws no reply at all.
		noReply("{\"cmd\":\"open_third_app\",\"packageName\":\"com.example.missing\"}");
	}

	@Test
	public void soundStreamsAreKeptBetweenSetAndGet() throws Exception {
		// Without a value, the setter draws no reply.
		noReply("{\"cmd\":\"setMaxSimultaneousStreams\"}");
		assertEquals(8, call("{\"cmd\":\"setMaxSimultaneousStreams\",\"value\":8}", "set_max_simultaneous_streams_ret").getInt("value"));
		// The value that was set is kept and read back by the getter.
		assertEquals(8, call("{\"cmd\":\"getMaxSimultaneousStreams\"}", "get_max_simultaneous_streams_ret").getInt("value"));
	}
}
