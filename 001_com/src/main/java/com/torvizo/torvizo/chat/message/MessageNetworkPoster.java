/*
 * Asks the chat service for a room's chat address and credentials, signed with an MD5 over the
 * requester id, room id, timestamp and the configured chat key. On a successful reply it hands the
 * first listed address and the server-issued rid, appid, ts, sign and authType to
 * MessageDataManager.startConnect inside a LibTaskController.run task. Each failure it catches
 * becomes an onConnectError call on the captured callback.
 */
package com.torvizo.torvizo.chat.message;

import com.qihoo.sdk.report.common.Md5Util;
import com.selvevel.commom.config.WKTVConfigManager;
import com.selvevel.commom.data.GPWKNetworkMessage;
import com.selvevel.commom.error.WKErrorCode;
import com.selvevel.commom.tools.WKTextTools;
import com.selvevel.data.user.UserDataManager;
import com.solradex.framework.data.GPNetworkMessage;
import com.solradex.manager.LibTaskController;
import com.torvizo.torvizo.chat.message.callback.WKChatCallback;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageNetworkPoster extends GPWKNetworkMessage {
	private String app;
	private String rid;
	private String hostYid;
	private String sign;
	private String ts;
	private String retry;
	
	/**
	 * Only mixed into the signature; it is never sent as a parameter.
	 */
	private String key;
	
	private WKChatCallback callback;
	
	public MessageNetworkPoster(String hostYid, String ts, String retry, WKChatCallback msgCallback) {
		app = WKTVConfigManager.getInstance().getConfig().getChatApp();
		key = WKTVConfigManager.getInstance().getConfig().getChatKey();
		// A logged-in user is identified by their qid; otherwise a random qid from WKTextTools is
		// used.
		rid = UserDataManager.getInstance().hasLogin() ? UserDataManager.getInstance().getUserData().getQid() : WKTextTools.getRandomQid();
		
		this.hostYid = hostYid;
		this.ts = ts;
		this.retry = retry;
		
		this.callback = msgCallback;
		
		// Must run last, after every signed field is set.
		makeSign();
	}
	
	private void makeSign() {
		// The fields are joined with ||; for example, rid a, room b, ts 1 and key k sign the
		// string a||b||1||k.
		sign = Md5Util.md5(rid + "||" + hostYid + "||" + ts + "||" + key);
	}
	
	@Override
	public String getUrl() {
		return "http://api.chat-service.example/chatroom/getinfo";
	}

	@Override
	public JSONObject toParamJson(JSONObject jsonObject) throws JSONException {
		jsonObject.put("app", app);
		jsonObject.put("rid", rid);
		jsonObject.put("roomid", hostYid);
		jsonObject.put("ts", ts);
		jsonObject.put("retry", retry);
		
		jsonObject.put("sign", sign);
		
		return jsonObject;
	}

	@Override
	public void dealNetworkResult(int result, final String errNo, String errMsg, JSONObject jsonObject) {
		// OK means the request reached the server
		if (result == GPNetworkMessage.OK) {
			if ("0".equals(errNo)) {
				try {
					JSONObject dataJObject = jsonObject.getJSONObject("data");
					JSONArray addrArray = dataJObject.getJSONArray("chat_addr_list");
					
					// Only the first address is used. An empty chat_addr_list makes getString
					// throw, and the failure is reported as BAD_JSON.
					final String ip = addrArray.getString(0);
					// These locals shadow the request fields, so the connection uses the server's
					// values while hostYid stays the requested room.
					final String rid = dataJObject.getString("rid");
					final String appId = dataJObject.getString("appid");
					final String ts = dataJObject.getString("ts");
					final String sign = dataJObject.getString("sign");
					final String authType = dataJObject.getString("authType");
					
					LibTaskController.run(new Runnable() {
						
						@Override
						public void run() {
							try {
								// hostYid is passed as the room id so startConnect can drop the
								// reply if the room was left meanwhile.
								MessageDataManager.getInstance().startConnect(ip, rid, appId, ts, sign, authType, hostYid);
							} catch (IOException e) {
								LibTaskController.post(new Runnable() {

									@Override
									public void run() {
										if (callback != null) {
											callback.onConnectError(WKChatCallback.ErrorType.CLIENT_ERROR, WKErrorCode.WKClientErrorCode.CAN_NOT_CONNECT_TO_SERVER, "Open chat connection error.");
										}
									}
								});
							}
						}
					});
				} catch (JSONException e) {
					if (callback != null) {
						callback.onConnectError(WKChatCallback.ErrorType.BAD_JSON, WKErrorCode.WKClientErrorCode.JSON_ANALYSIS_ERROR, e.toString());
					}
				}
			} else {
				// A non-zero errNo is forwarded with the server's own code and message. This
				// branch and the JSON branch call the callback directly, not through post.
				if (callback != null) {
					callback.onConnectError(WKChatCallback.ErrorType.SERVER_ERROR, errNo, errMsg);
				}
			}
		} else {
			if (callback != null) {
				callback.onConnectError(WKChatCallback.ErrorType.CLIENT_ERROR, WKErrorCode.WKClientErrorCode.CAN_NOT_CONNECT_TO_SERVER, "Can't connect to server.");
			}
		}
	}

}
