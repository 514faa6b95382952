/*
 * Process-wide singleton that joins one live room's chat and sends messages to it.
 * startReceiveMessage records the room and callback and asks the server for a chat address through
 * MessageNetworkPoster. That poster later calls startConnect, which opens a new WKTVMiopClient
 * unless the room has changed meanwhile. stopReceiveMessage tears the client down and clears the
 * room, after which room-scoped sends report NOT_IN_ROOM. Each send checks login and, where
 * needed, the current room, then posts a network request whose result goes to the stored callback.
 */
package com.torvizo.torvizo.chat.message;

import android.text.TextUtils;

import com.selvevel.commom.config.WKTVConfigManager;
import com.selvevel.commom.error.WKErrorCode;
import com.selvevel.data.user.UserDataManager;
import com.solradex.framework.network.GPNetwork;
import com.solradex.manager.LibTaskController;
import com.torvizo.torvizo.chat.message.callback.WKChatCallback;
import com.torvizo.torvizo.chat.message.client.WKTVMiopClient;
import com.torvizo.torvizo.chat.message.type.WKMessageType;

import java.io.IOException;

public class MessageDataManager {
	private static MessageDataManager instance = new MessageDataManager();
	private WKTVMiopClient client;
	/**
	 * Replaced on each startReceiveMessage and never cleared. Connection notices read this field
	 * when they run, so they reach whichever callback is current at that moment.
	 */
	private WKChatCallback callback;
	
	private GPNetwork network;
	
	/**
	 * Id of the room currently joined. It is null after stopReceiveMessage, and startConnect
	 * checks it to drop answers for a room that was left.
	 */
	private String hostYid;
	
	private MessageDataManager() {
		network = new GPNetwork();
	}
	
	public static MessageDataManager getInstance() {
		return instance;
	}
	
	public void startReceiveMessage(String hostYid, WKChatCallback msgCallback) {
		this.callback = msgCallback;
		this.hostYid = hostYid;
		// The request carries the current time in milliseconds as ts and retry set to false. The
		// callback must be stored first because the poster captures it.
		this.doNetwork(hostYid);
	}
	
	private void doNetwork(String hostYid) {
		network.get(new MessageNetworkPoster(hostYid, "" + WKTVConfigManager.getInstance().getConfig().getNowTimeMilliseconds(), "false", callback));
	}
	
	protected void startConnect(String ip, String rid,
			String appId, String ts, String sign, String authType, String roomid) throws IOException {
		String hostIp = ip.substring(0, ip.indexOf(":"));
		String portStr = ip.substring(ip.indexOf(":") + 1);
		int port = Integer.parseInt(portStr);

		WKTVMiopClient newClient;
		synchronized (this) {
			// The room may have been left while its chat address was asked for.
			if (!roomid.equals(this.hostYid)) {
				return;
			}
			// At most one client is kept: the old one is stopped before the new one is stored.
			if (this.client != null) {
				this.client.stop();
				this.client = null;
			}
			
			this.client = newClient = WKTVMiopClient.getNewInstance();
		}
		
		// The connect runs outside the lock, so stopReceiveMessage does not wait on it.
		boolean isConnected = newClient.start(hostIp, port, rid, appId, ts, sign, authType, this.callback);
		
		connetionNotify(isConnected);
	}
	
	/**
	 * Posts the outcome through LibTaskController and reads callback when the task runs.
	 */
	private void connetionNotify(final boolean isConnected) {
		LibTaskController.post(new Runnable() {
			
			@Override
			public void run() {
				if (callback != null) {
					if (isConnected) {
						callback.onConnectSuccess();
					} else {
						callback.onConnectError(WKChatCallback.ErrorType.CLIENT_ERROR, WKErrorCode.WKClientErrorCode.CAN_NOT_CONNECT_TO_SERVER, "Can not connect to server.");
					}
				}
			}
		});
	}
	
	/**
	 * Clearing hostYid also makes a pending startConnect for this room return without connecting.
	 */
	public synchronized void stopReceiveMessage() {
		if (this.client != null) {
			this.client.stop();
			this.client = null;
		}
		if (hostYid != null) {
			this.hostYid = null;
		}
	}
	
	/**
	 * Errors are reported synchronously on the calling thread, and are dropped if no callback was
	 * ever set.
	 */
	public void sendMessage(String msg) {
		if (UserDataManager.getInstance().hasLogin()) {
			if (!TextUtils.isEmpty(this.hostYid)) {
				sendMessage(UserDataManager.getInstance().getUserData().getYid(), this.hostYid, msg);
			} else {
				if (callback != null) {
					callback.onSendMessageError(WKChatCallback.ErrorType.CLIENT_ERROR, WKErrorCode.WKClientErrorCode.NOT_IN_ROOM, "You should call this function after call enterChatRoom function.");
				}
			}
		} else {
			if (callback != null) {
				callback.onSendMessageError(WKChatCallback.ErrorType.CLIENT_ERROR, WKErrorCode.WKClientErrorCode.NO_BIND_USER, "No bind user.");
			}
		}
	}

	/**
	 * Needs only a login, not a room; the message goes to recipient 0.
	 */
	public void sendGlobalMessage(String msg) {
		if (UserDataManager.getInstance().hasLogin()) {
			network.post(new SendSpecialMessageNetworkPoster(WKMessageType.GLOBAL_MESSAGE, UserDataManager.getInstance().getUserData().getYid(), "0", msg, callback));
		} else {
			if (callback != null) {
				callback.onSendMessageError(WKChatCallback.ErrorType.CLIENT_ERROR, WKErrorCode.WKClientErrorCode.NO_BIND_USER, "No bind user.");
			}
		}
	}
	
	public void sendGiftMessage(String giftId, String giftCost, String msg) {
		if (UserDataManager.getInstance().hasLogin()) {
			if (!TextUtils.isEmpty(this.hostYid)) {
				network.post(new SendGiftMessageNetworkPoster(WKMessageType.ROOM_GIFT_MESSAGE, UserDataManager.getInstance().getUserData().getYid(), this.hostYid, giftId, giftCost, msg, callback));
			} else {
				if (callback != null) {
					callback.onSendMessageError(WKChatCallback.ErrorType.CLIENT_ERROR, WKErrorCode.WKClientErrorCode.NOT_IN_ROOM, "You should call this function after call enterChatRoom function.");
				}
			}
		} else {
			if (callback != null) {
				callback.onSendMessageError(WKChatCallback.ErrorType.CLIENT_ERROR, WKErrorCode.WKClientErrorCode.NO_BIND_USER, "No bind user.");
			}
		}
	}
	
	/**
	 * Uses the given hostYid instead of the joined room, so no room check is made.
	 */
	public void sendGlobalGiftMessage(String hostYid, String giftId, String giftCost, String msg) {
		if (UserDataManager.getInstance().hasLogin()) {
			network.post(new SendGiftMessageNetworkPoster(WKMessageType.GLOBAL_GIFT_MESSAGE, UserDataManager.getInstance().getUserData().getYid(), hostYid, giftId, giftCost, msg, callback));
		} else {
			if (callback != null) {
				callback.onSendMessageError(WKChatCallback.ErrorType.CLIENT_ERROR, WKErrorCode.WKClientErrorCode.NO_BIND_USER, "No bind user.");
			}
		}
	}
	
	public void sendEnterRoomMsg(String msg) {
		if (UserDataManager.getInstance().hasLogin()) {
			if (!TextUtils.isEmpty(this.hostYid)) {
				network.post(new SendSpecialMessageNetworkPoster(WKMessageType.ENTER_ROOM_MESSAGE, UserDataManager.getInstance().getUserData().getYid(), this.hostYid, msg, callback));
			} else {
				if (callback != null) {
					callback.onSendMessageError(WKChatCallback.ErrorType.CLIENT_ERROR, WKErrorCode.WKClientErrorCode.NOT_IN_ROOM, "You should call this function after call enterChatRoom function.");
				}
			}
		} else {
			if (callback != null) {
				callback.onSendMessageError(WKChatCallback.ErrorType.CLIENT_ERROR, WKErrorCode.WKClientErrorCode.NO_BIND_USER, "No bind user.");
			}
		}
	}
	
	public void sendFollowHostMsg(String msg) {
		if (UserDataManager.getInstance().hasLogin()) {
			if (!TextUtils.isEmpty(this.hostYid)) {
				network.post(new SendSpecialMessageNetworkPoster(WKMessageType.FOLLOW_HOST_MESSAGE, UserDataManager.getInstance().getUserData().getYid(), this.hostYid, msg, callback));
			} else {
				if (callback != null) {
					callback.onSendMessageError(WKChatCallback.ErrorType.CLIENT_ERROR, WKErrorCode.WKClientErrorCode.NOT_IN_ROOM, "You should call this function after call enterChatRoom function.");
				}
			}
		} else {
			if (callback != null) {
				callback.onSendMessageError(WKChatCallback.ErrorType.CLIENT_ERROR, WKErrorCode.WKClientErrorCode.NO_BIND_USER, "No bind user.");
			}
		}
	}
	
	private void sendMessage(String from, String to, String content) {
		network.post(new SendMessageNetworkPoster(from, to, content, callback));
	}
}
