/*
 * Routes JSON commands into Java. Gson parses each request string into a map, the map's "cmd"
 * value picks a RunCmd from a static registry, and that handler receives the whole map. The native
 * library is loaded and the registry is filled once, in the static initializer, the first time the
 * class is used. Parse failures, a missing "cmd" and an unknown command are logged, and no handler
 * runs for them.
 */
package com.alritra.nativeIO;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alritra.gamesdk.util.AlriTraUtil;
import com.alritra.libs.log.Log;

import java.util.HashMap;
import java.util.Map;

public class NativeIn {
	/**
	 * Keys are the exact, case-sensitive command strings; HashMap.put replaces the value on a
	 * repeated key, so a later registration of the same name wins.
	 */
	static Map<String, RunCmd> mapNativeInProtocol = new HashMap<String, RunCmd>();
	static {
		// This runs before any registration; if the library cannot load, class initialization
		// fails and no command can be dispatched.
		System.loadLibrary("nicai");
		mapNativeInProtocol.put("initSdk", new RunInitSdk());
		mapNativeInProtocol.put("login", new RunLogin());
		mapNativeInProtocol.put("upgradeAccount", new RunUpgradeAccount());
		mapNativeInProtocol.put("logoutAccount", new RunLogoutAccount());

		mapNativeInProtocol.put("bindMobile", new RunBindMobile());
		mapNativeInProtocol.put("setUserInfo", new RunSetUserInfo());
		mapNativeInProtocol.put("getUserInfo", new RunGetUserInfo());
		mapNativeInProtocol.put("setPreHeadUrl", new RunSetUserPreHeadUrl());
		mapNativeInProtocol.put("setUserAvatar", new RunSetUserAvatar());
		mapNativeInProtocol.put("postLifePic", new RunPostLifePic());
		mapNativeInProtocol.put("addFriend", new RunAddFriend());
		mapNativeInProtocol.put("deleteFriend", new RunDeleteFriend());
		mapNativeInProtocol.put("sendFriendReqVerify", new RunSendFriendReqVerify());
		mapNativeInProtocol.put("getFriendList", new RunGetFriendList());
		mapNativeInProtocol.put("getReqFriendList", new RunGetReqFriendList());
		mapNativeInProtocol.put("getNearbyPlayer", new RunGetNearbyPlayerList());
		mapNativeInProtocol.put("postFriendContact", new RunPostFriendContact());
		mapNativeInProtocol.put("inviteFriendContact", new InviteFriendContact());
		mapNativeInProtocol.put("getRank", new RunGetRank());
		mapNativeInProtocol.put("inviteFriend", new RunInviteFriend());

		mapNativeInProtocol.put("reportLBS", new RunReportLBS());

		mapNativeInProtocol.put("showForum", new RunShowForum());
		mapNativeInProtocol.put("showCustomerService", new RunShowCustomerService());

		mapNativeInProtocol.put("openFloatWnd", new RunOpenFloatWnd());
		mapNativeInProtocol.put("hideFloatWnd", new RunHideFloatWnd());
		mapNativeInProtocol.put("registerHomeKeyReceiver", new RunRegisterHomeKeyReceiver());
		mapNativeInProtocol.put("unregisterHomeKeyReceiver", new RunUnregisterHomeKeyReceiver());

		mapNativeInProtocol.put("buy", new RunBuy());
		mapNativeInProtocol.put("getProductlist", new RunGetProductlist());
		mapNativeInProtocol.put("requestDiamondList", new RunRequestDiamondList());
		mapNativeInProtocol.put("payDiamond", new RunPayDiamond());
		mapNativeInProtocol.put("consumeDiamond", new RunConsumeDiamond());
		mapNativeInProtocol.put("buyCoinDirect", new RunBuyCoinDirect());
		mapNativeInProtocol.put("buyDanjiProduct", new RunBuyDanjiProudct());

		mapNativeInProtocol.put("thirdExtend", new RunThirdExtend());

		mapNativeInProtocol.put("share", new RunShare());

		mapNativeInProtocol.put("clickStat", new RunClickStat());
		mapNativeInProtocol.put("timerStat", new RunTimerStat());

		mapNativeInProtocol.put("ask_sdk_exit_ornot", new RunSDKExit());

		mapNativeInProtocol.put("report_client_instant_log", new ClientInstantLog());
		mapNativeInProtocol.put("complain_the_other_user", new ComplainTheOtherUser());
		mapNativeInProtocol.put("report_user_aciton", new ReportUserAction());
		mapNativeInProtocol.put("open_third_app", new RunOpenThirdApp());
		mapNativeInProtocol.put("third_app_install_or_not", new RunThirdAppInstallOrNot());
		mapNativeInProtocol.put("hideSplashView", new RunHideSplashView());
		mapNativeInProtocol.put("getWaterUDID", new RunGetWaterUDID());
		mapNativeInProtocol.put("getMaxSimultaneousStreams", new RunGetMaxSimultaneousStreams());
		mapNativeInProtocol.put("setMaxSimultaneousStreams", new RunSetMaxSimultaneousStreams());
		mapNativeInProtocol.put("wkLiveInitSDK",new RunWKLiveInitSDK());
		mapNativeInProtocol.put("wkLiveBindUser",new RunWKLiveBindUser());
		mapNativeInProtocol.put("wkLiveStartPlay",new RunWKLiveStartPlay());
		mapNativeInProtocol.put("wkLiveStopPlay",new RunWKLiveStopPlay());
		mapNativeInProtocol.put("wkLiveChatConnect",new RunWKLiveChatConnet());
		mapNativeInProtocol.put("wkLiveChatStop",new RunWKLiveChatStop());
		mapNativeInProtocol.put("wkLiveSendMsg",new RunWKLiveSendMsg());
		mapNativeInProtocol.put("wkLiveSendRoomEnter",new RunWKLiveSendRoomEnter());
	}

	static final String TAG = NativeIn.class.getSimpleName();
	/**
	 * One Gson instance is shared by all calls; Gson is thread-safe, so concurrent KeyMap calls
	 * may use it.
	 */
	static Gson gson = new Gson();

	/**
	 * json string to map<String, Object>
	 */
	public static Map<String, Object> KeyMap(String jsonString) {
		// Any parse failure, such as malformed JSON or a top-level array, is swallowed and this
		// empty map is returned, so callers cannot tell bad input from an empty object.
		Map<String, Object> keyMap = new HashMap<String, Object>();
		try {
			// Gson puts JSON numbers into Object slots as Double, so {"cmd":"login","n":3} yields
			// n = 3.0, and handlers must convert it.
			Map<String, Object> parsed = gson.fromJson(jsonString, new TypeToken<Map<String, Object>>() {
			}.getType());
			// Gson yields null for empty or "null" input; keep the empty map then
			if (parsed != null) {
				keyMap = parsed;
			}
		} catch (Exception e) {
		}
		return keyMap;
	}

	public static void onCallJavaFunction(String dataStr) {
		Log.i(TAG, "callJavaFunction-dataStr:" + dataStr);
		Map<String, Object> keyMap = KeyMap(dataStr);
		// Malformed input, an empty string and "{}" all take this branch.
		if (keyMap.isEmpty()) {
			Log.e(TAG, "callJavaFunction-dataStr:" + "NULL");
			return;
		}
		if (!keyMap.containsKey("cmd")) {
			Log.e(TAG, "callJavaFunction-dataStr:" + "have not cmd key");
			return;
		}
		// The lookup uses Object.equals, so only a JSON string value can match; "cmd":5 parses to
		// Double 5.0 and ends up in the unknown-command branch.
		RunCmd rc = mapNativeInProtocol.get(keyMap.get("cmd"));
		if (rc == null) {
			Log.Alert(TAG, "mapNativeInProtocol:have not the cmd key:" + keyMap.get("cmd"));
		} else {
			// The handler runs synchronously on the caller's thread and still sees the "cmd"
			// entry; any exception it throws propagates to the caller.
			rc.run(keyMap);
		}
	}

	/**
	 * This only delegates to AlriTraUtil.desEncodeString and adds no handling of its own.
	 */
	public static String nicaiEnCode(String inStr) {
		return AlriTraUtil.desEncodeString(inStr);
	}

}
