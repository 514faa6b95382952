/*
 * Special message whose parameters add op_yid after the parent's. The constructor passes yid and
 * hostYid as the parent's sender and recipient.
 */
package com.torvizo.torvizo.chat.message;

import com.torvizo.torvizo.chat.message.callback.WKChatCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SendForbiddenUserMessageNetworkPoster extends SendSpecialMessageNetworkPoster {
	private String opYid;
	
	public SendForbiddenUserMessageNetworkPoster(String type, String yid, String hostYid, String opYid,
			String content, WKChatCallback msgCallback) {
		super(type, yid, hostYid, content, msgCallback);
		
		this.opYid = opYid;
	}
	
	@Override
	public void addToParamJson(JSONObject json) throws JSONException {
		super.addToParamJson(json);
		
		json.put("op_yid", opYid);
	}
	
}
