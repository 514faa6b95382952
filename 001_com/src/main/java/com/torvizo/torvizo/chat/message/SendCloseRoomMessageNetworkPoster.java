/*
 * Close-room request that sends the acting user as op_yid in place of a yid entry.
 */
package com.torvizo.torvizo.chat.message;

import com.torvizo.torvizo.chat.message.callback.WKChatCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCloseRoomMessageNetworkPoster extends SendSpecialMessageNetworkPoster {
	private String opYid;
	
	public SendCloseRoomMessageNetworkPoster(String type, String from, String to, String opYid,
			String content, WKChatCallback msgCallback) {
		super(type, from, to, content, msgCallback);
		this.opYid = opYid;
	}
	
	@Override
	public void addToParamJson(JSONObject json) throws JSONException {
		// super must run first so that any yid it writes is there to remove.
		super.addToParamJson(json);
		
		json.remove("yid");
		json.put("op_yid", opYid);
	}

}
