/*
 * Carries results back toward native code as JSON strings whose command comes from the
 * nativeOutProtocol enum. Delivery always hops to the Cocos2d-x GL thread before
 * FrameworkHelper.callNativeFunction is called. init must store the activity before any message is
 * sent. returnFailedInfor turns a server error reply into a uniform failure message.
 */
package com.alritra.nativeIO;

import android.content.Context;
import android.os.Handler;

import com.alritra.framework.util.StringUtils;
import com.alritra.gamesdk.util.Http;
import com.alritra.main.FrameworkHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class NativeOut {
	/**
	 * Values are handed to MapTool.setCmd as the command of an outgoing message, as
	 * returnFailedInfor and the chat handlers do.
	 */
	public enum nativeOutProtocol {
		login_success_ret,//登录成功返回
		login_failed_ret,//登录失败返回
			login_back_ret,//点击退出登录框
			longin_offline_game_ret,//点击离线游戏
			login_out_ret,//退出登录

		set_password_success_ret,//设置密码成功返回
		set_password_failed_ret,//设置密码失败返回
		set_password_back_ret,//设置界面退出

		upgrade_account_success_ret,//账号升级成功返回
		upgrade_account_failed_ret,//账号升级失败返回
		upgrade_account_back_ret,//退出账号升级界面

		set_user_info_success_ret,//设置用户信息成功返回
		set_user_info_failed_ret,//设置用户信息失败返回

		get_platform_user_success_ret,//获取其他平台用户列表成功返回
		get_platform_user_failed_ret,//获取其他平台用户列表失败返回

		set_pre_head_success_ret,//设置用户头像url成功返回
		set_pre_head_failed_ret,//设置用户头像URL失败返回

		set_user_avatar_success_ret,//设置用户头像成功返回
		set_user_avatar_failed_ret,//设置用户头像失败返回

		post_life_pic_success_ret,//发布生活照成功返回
		post_life_pic_failed_ret,//发布生活照失败返回

		add_friend_success_ret,//添加朋友返回
		add_friend_failed_ret,//添加朋友返回

		delete_friend_success_ret,//删除朋友返回
		delete_friend_failed_ret,//删除朋友返回

		send_friend_request_verify_success_ret,//发送验证请求成功返回
		send_friend_request_verify_failed_ret,//发送验证请求失败返回

		get_friend_list_success_ret,//获取朋友列表成功返回
		get_friend_list_failed_ret,//获取朋友列表失败返回

		get_friend_req_list_success_ret,//获取朋友请求列表成功返回
		get_friend_req_list_failed_ret,//获取朋友请求列表失败返回

		get_nearby_player_success_ret,//获取附近玩家成功返回
		get_nearby_player_failed_ret,//获取附近玩家失败返回

		get_contact_list_success_ret,//获取contact列表成功返回
		get_contact_list_failed_ret,//获取contact列表失败返回

		invite_contact_friend_success_ret,//邀请通讯录中的朋友成功
		invite_contact_friend_fail_ret,//邀请通讯录中的朋友失败

		get_rank_list_success_ret,//获取排行榜列表成功返回
		get_rank_list_failed_ret,//获取排行榜列表失败返回

		report_lbs_success_ret,//上报地理位置成功返回
		report_lbs_failed_ret,//上报地理位置失败返回

		show_bbs_back_ret,//论坛返回

		buy_success_ret,//购买成功返回
		buy_failed_ret,//购买失败返回
		buy_back_ret,//购买商品界面返回
		get_product_list_ret,//获取产品列表

		consume_diamond_success_ret,//消耗钻石成功返回
		consume_diamond_failed_ret,//消耗钻石失败返回

		pay_process_timeout,//支付进程超时

		pay_processing_ret,//支付超时后获取充值状态

		buy_coin_direct_success_ret,//购买象牙成功返回
		buy_coin_direct_failed_ret,//购买象牙失败返回

		request_diamond_list_success_ret,//请求钻石列表成功返回
		request_diamond_list_failed_ret,//请求钻石列表失败返回

		pay_diamond_success_ret,//支付钻石成功返回
		pay_diamond_failed_ret,//支付钻石失败返回
		pay_diamond_back_ret,//支付钻石返回

		third_extend_success_ret,//第三方平台转接成功返回
		third_extend_failed_ret,//第三方平台转接失败返回

		weixin_share_success_ret,//微信平台分享成功返回
		weixin_share_failed_ret,//微信平台分享失败返回

		user_click_exit_in_sdk,//用户点击退出SDK
		user_click_service_view_in_sdk,//用户点击进入客服界面

		user_enter_third_apk,
		user_exit_third_apk,
		bind_mobile_success,//绑定手机成功


		report_client_instant_log,

		buy_danji_product_success_ret,//单机砸金币成功
		buy_danji_product_failed_ret, //单机砸金币失败
		buy_danji_product_cancel_ret, //单机砸金币取消

		complain_the_other_user_succ, //举报成功
		complain_the_other_user_fail, //举报失败

		ty_push_msg_ret, //消息推送

		third_app_install_ret,

		get_max_simultaneous_streams_ret,//获取maxSimultaneousStreams值
		set_max_simultaneous_streams_ret,//设置maxSimultaneousStreams值
		WKLIVE_CHAT_SERVER_CONNECT_SUCCESS,//连接直播间聊天服务
		wkLiveChat,
		;
	}

	/**
	 * This is static and shared by every sender. It stays null until init runs, and
	 * onCallNativeFunction casts it to Cocos2dxActivity, so a null value or another Context type
	 * makes every send throw.
	 */
	private static Context sContext = null;

	public static void init(Context context) {
		sContext = context;
	}

	public static void returnFailedInfor(String result, nativeOutProtocol errorRete) {
		String erroInf = "";
		String tips = "";
		int code = -1;
		try {
			JSONObject resultObj = Http.parseJson(result);
			JSONObject json = null;
			// Error details come from the "result" object first, then "error", then the top-level
			// object itself; for example {"error":{"code":7,"info":"x"}} gives errorCode 7 and
			// errorInf "x".
			if (resultObj.has("result")) {
				json = resultObj.getJSONObject("result");
			}
			if (json == null && resultObj.has("error")) {
				json = resultObj.getJSONObject("error");
			}
			if (json == null) {
				json = resultObj;
			}
			if (json.has("info")) {
				erroInf = json.getString("info");
			}
			if (json.has("code")) {
				code = json.getInt("code");
			}
			if (json.has("tips")) {
				tips = json.getString("tips");
			}
		} catch (Exception e) {
			e.printStackTrace();
			erroInf = result;
		}
		try {
			MapTool mapobj = new MapTool();
			mapobj.setCmd(errorRete);
			// errorInf and content carry the same text, and missing fields fall back to -1 and
			// empty strings.
			mapobj.set("errorCode", code);
			mapobj.set("errorInf", erroInf);
			mapobj.set("content", erroInf);
			mapobj.set("tips", tips);
			onCallNativeFunction(mapobj.getJsonstr());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void onCallNativeFunction(final String dataStr) {
		Cocos2dxActivity act = (Cocos2dxActivity) sContext;
		// Sending is asynchronous: this method returns at once, and the encoding and the native
		// call run later on the GL thread.
		act.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// getBytes uses the platform default charset, and StringUtils.base64String
				// converts those bytes before the native call.
				String strBase64 = StringUtils.base64String(dataStr.getBytes());
				FrameworkHelper.callNativeFunction(strBase64);
			}
		});
	}

	public static void onCallNativeDelay(final String dataStr, int timeMs) {
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one; after timeMs the message still goes through the GL-thread hop.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				onCallNativeFunction(dataStr);
			}
		}, timeMs);
	}
}
