/*
 * Fetches the current number of people for a host through a signed GET and reports it to a
 * callback. The request carries host_yid on top of the fields GPWKNetworkMessage adds, and the
 * reply is sorted into success or one of the ErrorType codes.
 */
package com.selvevel.commom.module;

import com.selvevel.commom.data.GPWKNetworkMessage;
import com.selvevel.commom.error.WKErrorCode;
import com.selvevel.commom.tools.WKJSONTools;
import com.solradex.framework.data.GPNetworkMessage;
import com.solradex.framework.network.GPNetwork;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineNumGetManger {
	/**
	 * Tells the callback which path failed: SERVER_ERROR carries the reply's errno, CLIENT_ERROR
	 * is used when the request itself did not succeed.
	 */
	public interface ErrorType {
		/**
		 * 服务器返回错误
		 */
		public int SERVER_ERROR = 0;
		/**
		 * 网络错误
		 */
		public int CLIENT_ERROR = 1;
		/**
		 * 数据格式错误
		 */
		public int BAD_JSON = 2;
	}
	
	public static void getOnlineNum(final String hostYid, final WKOnlineNumCallback callback) {
		GPNetwork network = new GPNetwork();
		network.get(new GPWKNetworkMessage() {
			@Override
			public String getUrl() {
				return "http://plat.example/room/live/getCurrentPersonNum";
			}

			@Override
			public JSONObject toParamJson(JSONObject json) throws JSONException {
				json.put("host_yid", hostYid);
				return json;
			}

			@Override
			public void dealNetworkResult(int result, String errNo, String errMsg, JSONObject jo) {
				if (result == GPNetworkMessage.OK) {
					// An unparsable body arrives here with errno -400 and null data, so it is
					// reported as SERVER_ERROR with the message Bad json.
					if ("0".equals(errNo) && jo != null) {
						JSONObject data = WKJSONTools.jsonGetJSONObject(jo, "data");
						// num is passed on as text, not parsed as a number.
						String num = WKJSONTools.jsonGetString(data, "num");
						// Every callback call is guarded, so a null callback simply drops the
						// result.
						if (callback != null) callback.onGetOnlineNumSuccess(num);
					} else {
						if (callback != null) callback.onGetOnlineNumError(ErrorType.SERVER_ERROR, errNo, errMsg);
					}
				} else {
					// Transport failures always report code -300 with a fixed message.
					if (callback != null) callback.onGetOnlineNumError(ErrorType.CLIENT_ERROR, WKErrorCode.WKClientErrorCode.CAN_NOT_CONNECT_TO_SERVER,
							"Can't connect to server.");
				}
			}
		});
	}
	
	public interface WKOnlineNumCallback {
		void onGetOnlineNumSuccess(String num);
		void onGetOnlineNumError(int errType, String errNo, String errMsg);
	}
}
