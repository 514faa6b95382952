/*
 * Special message that adds gift_id and gift_price to the parent's parameters. MessageDataManager
 * uses it for both room and global gift messages.
 */
package com.torvizo.torvizo.chat.message;

import com.torvizo.torvizo.chat.message.callback.WKChatCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SendGiftMessageNetworkPoster extends SendSpecialMessageNetworkPoster {
	private String giftId;
	private String giftCost;
	
	public SendGiftMessageNetworkPoster(String type, String from, String to, String giftId, String giftCost, String content,
			WKChatCallback msgCallback) {
		super(type, from, to, content, msgCallback);
		
		this.giftId = giftId;
		// giftCost is sent under the key gift_price.
		this.giftCost = giftCost;
	}
	
	@Override
	public void addToParamJson(JSONObject json) throws JSONException {
		super.addToParamJson(json);
		
		json.put("gift_id", giftId);
		json.put("gift_price", giftCost);
	}
}
