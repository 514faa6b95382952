/*
 * Parses one chat message JSON string into read-only fields. content and type come from the top
 * level, while the sender id, ext, gift id, gift price and host id come from its nested from
 * object.
 */
package com.torvizo.torvizo.chat.message;

import android.text.TextUtils;

import com.engine.logger.XLog;
import com.selvevel.commom.tools.WKJSONTools;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageData {
	private String content;
	private String type;
	private String yid;
	private String hostYid;
	private String ext;
	private String giftId;
	private String giftPrice;
	
	/**
	 * appid and messageId are not used; only the JSON is logged and parsed.
	 */
	public MessageData(long appid, long messageId, String json) {
		XLog.debug("Morgan", "=====json=" + json);
		
		handleMessage(json);
	}
	
	private void handleMessage(String json) {
		// An empty, null or unparsable json leaves every field null.
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jMsg = new JSONObject(json);
				content = WKJSONTools.jsonGetString(jMsg, "content");
				type = WKJSONTools.jsonGetString(jMsg, "type");
				
				JSONObject jFrom = WKJSONTools.jsonGetJSONObject(jMsg, "from");
				yid = WKJSONTools.jsonGetString(jFrom, "yid");
				ext = WKJSONTools.jsonGetString(jFrom, "ext");
				giftId = WKJSONTools.jsonGetString(jFrom, "gift_id");
				giftPrice = WKJSONTools.jsonGetString(jFrom, "gift_price");
				
				hostYid = WKJSONTools.jsonGetString(jFrom, "host_yid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getContent() {
		return content;
	}
	
	public String getGiftId() {
		return giftId;
	}
	
	public String getGiftPrice() {
		return giftPrice;
	}

	public String getType() {
		return this.type;
	}
	
	public String getExt() {
		return this.ext;
	}
	
	public String getYid() {
		return this.yid;
	}
	
	public String getHostYid() {
		return this.hostYid;
	}
}
