/*
 * Enters the chat room of the host named by "hostYid" and handles its events through a callback. A
 * successful connection and each received message are forwarded to native code through NativeOut,
 * while close, error, stop and send outcomes are only logged. Without "hostYid" nothing happens.
 */
package com.alritra.nativeIO;

import com.alritra.libs.log.Log;
import com.syneria.sdk.SELVEVEL;
import com.torvizo.torvizo.chat.message.MessageData;
import com.torvizo.torvizo.chat.message.callback.WKChatCallback;

import java.util.Map;

import org.json.JSONException;

class RunWKLiveChatConnet implements RunCmd {

	@Override
	public void run(Map<String, Object> param) {
		if (param.containsKey("hostYid")) {
			final String hostYid = param.get("hostYid").toString();
			WKChatCallback chatCallback = new WKChatCallback() {
				@Override
				public void onConnectClose(int code) {
					Log.d(TAG,"聊天连接关闭");
				}

				@Override
				public void onConnectError(int errorType, String errorCode, String error) {
					Log.d(TAG,"聊天连接错误");
				}

				@Override
				public void onConnectStop() {
					Log.d(TAG,"聊天连接线程停止");
				}

				@Override
				public void onConnectSuccess() {
					Log.d(TAG,"聊天连接成功");
					// The success message carries only its command and no other fields.
					MapTool mapobj = new MapTool();
					try {
						mapobj.setCmd(NativeOut.nativeOutProtocol.WKLIVE_CHAT_SERVER_CONNECT_SUCCESS);
						NativeOut.onCallNativeFunction(mapobj.getJsonstr());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onReceiveMessage(MessageData messageData) {
					//接受消息
					Log.d(TAG,"成功获取消息");
					MapTool mapObj = new MapTool();
					try {
						mapObj.setCmd(NativeOut.nativeOutProtocol.wkLiveChat);
						// The content is HTML-unescaped before it is sent, while ext, host_yid and
						// the gift fields pass through unchanged.
						mapObj.set("content",parseWkChatContent(messageData.getContent()));
						mapObj.set("ext",messageData.getExt());
						mapObj.set("host_yid",messageData.getHostYid());
						mapObj.set("gift_id",messageData.getGiftId());
						mapObj.set("gift_price",messageData.getGiftPrice());
						mapObj.set("type",messageData.getType());
						NativeOut.onCallNativeFunction(mapObj.getJsonstr());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				private String parseWkChatContent(String originalContent){
					// "&amp;" is replaced last, so "a &amp;lt; b" becomes "a &lt; b". A null
					// content throws NullPointerException, which the JSONException catch does not
					// cover.
					return originalContent.replace("&quot;","\"").
							replace("&#039;","'").replace("&lt;","<").replace("&gt;",">").replace("&amp;","&");
				}

				@Override
				public void onSendMessageError(int errorType, String errorCode, String error) {
					Log.d(TAG,"发送消息错误");
				}

				@Override
				public void onSendMessageSuccess() {
					Log.d(TAG,"发送消息成功");
				}
			};
			// A new callback is created on each call, so each entry request gets its own listener;
			// leaving the room goes through leaveChatRoom in RunWKLiveChatStop.
			SELVEVEL.getInstance().enterChatRoom(hostYid, chatCallback);
		}
	}

}
