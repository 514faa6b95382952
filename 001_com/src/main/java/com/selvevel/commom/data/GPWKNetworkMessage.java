/*
 * Base for signed requests: subclasses supply their own parameters and receive parsed results.
 * toJSON copies the parameters as text, adds project and passes them to WKTVClient for signing, so
 * each request carries timestamp, client and signature. dealWithNetworkResult reads errno and
 * errmsg from the reply before handing off to the subclass.
 */
package com.selvevel.commom.data;

import com.selvevel.commom.WKTVClient;
import com.selvevel.commom.error.WKErrorCode;
import com.solradex.framework.data.GPNetworkMessage;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GPWKNetworkMessage implements GPNetworkMessage {
	
	public abstract JSONObject toParamJson(JSONObject json) throws JSONException;
	public abstract void dealNetworkResult(int result, String errNo, String errMsg, JSONObject data);
	
	@Override
	public JSONObject toJSON() {
		JSONObject retJson = new JSONObject();
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			retJson = toParamJson(retJson);
			Iterator<String> allKeys = retJson.keys();
			while (allKeys.hasNext()) {
				String key = allKeys.next();
				// Non-string values are turned into text here, since the signing map holds only
				// strings.
				map.put(key, retJson.getString(key));
			}
			map.put("project", WKTVClient.getInstance().getClient());
			retJson = WKTVClient.getInstance().getSignedJson(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retJson;
	}

	@Override
	public void dealWithNetworkResult(int result, String json) {
		// These defaults reach the subclass when the request fails, the body is not JSON or it
		// lacks errno; data is null on a failed request or an unparsable body.
		String errno = WKErrorCode.WKClientErrorCode.JSON_ANALYSIS_ERROR;
		String errmsg = "Bad json";
		JSONObject jo = null;
		if (result == GPNetworkMessage.OK) {
			try {
				jo = new JSONObject(json);
				if (jo.has("errno")) {
					errno = jo.getString("errno");
				}
				if (jo.has("errmsg")) {
					errmsg = jo.getString("errmsg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		dealNetworkResult(result, errno, errmsg, jo);
	}

}
