/*
 * Reads typed values from org.json objects and arrays without throwing, returning a fallback
 * whenever the value can't be read. Each reader first checks for a null object, an empty key or a
 * missing key, then calls the matching org.json getter inside a try. A wrong type or any other
 * failure leaves the default in place: 0, false, "", null, or the caller's default. The int and
 * long readers fail silently, while the others print the stack trace.
 */
package com.selvevel.commom.tools;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WKJSONTools {

	public static int jsonGetInt(JSONObject jsobj, String sk) {
		// A missing key and a stored 0 both return 0, so callers who need to tell them apart
		// should use the overload that takes a default value.
		int rtnval = 0;

		if (jsobj != null && !TextUtils.isEmpty(sk) && jsobj.has(sk)) {
			try {
				rtnval = jsobj.getInt(sk);
			} catch (Exception e) {
			}
		}

		return rtnval;
	}

	/**
	 * Same checks as the two-argument form, but `def` is returned for a null object, an empty or
	 * missing key, or an unreadable value, e.g. def = -1 with no key gives -1.
	 */
	public static int jsonGetInt(JSONObject jsobj, String sk, int def) {
		int rtnval = def;

		if (jsobj != null && !TextUtils.isEmpty(sk) && jsobj.has(sk)) {
			try {
				rtnval = jsobj.getInt(sk);
			} catch (Exception e) {
			}
		}

		return rtnval;
	}

	public static long jsonGetLong(JSONObject jsobj, String sk) {
		long rtnval = 0;

		if (jsobj != null && !TextUtils.isEmpty(sk) && jsobj.has(sk)) {
			try {
				rtnval = jsobj.getLong(sk);
			} catch (Exception e) {
			}
		}

		return rtnval;
	}

	public static boolean jsonGetBoolean(JSONObject jsobj, String sk) {
		boolean rtnval = false;
		if (jsobj != null && !TextUtils.isEmpty(sk) && jsobj.has(sk)) {
			try {
				rtnval = jsobj.getBoolean(sk);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rtnval;
	}

	public static double jsonGetDouble(JSONObject jsobj, String sk) {
		double rtnval = 0;
		if (jsobj != null && !TextUtils.isEmpty(sk) && jsobj.has(sk)) {
			try {
				rtnval = jsobj.getDouble(sk);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rtnval;
	}

	public static String jsonGetString(JSONObject jsobj, String sk) {
		// Callers get "" rather than null, so chained reads such as
		// `jsonGetString(jsonGetJSONObject(data, "data"), "id")` give "" when the inner object is
		// absent.
		String rtnval = "";
		if (jsobj != null && !TextUtils.isEmpty(sk) && jsobj.has(sk)) {
			try {
				rtnval = jsobj.getString(sk);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rtnval;
	}

	public static JSONObject jsonGetJSONObject(JSONObject jsobj, String sk) {
		// Null is the fallback here, and passing it to the other readers is harmless because each
		// one checks for a null object.
		JSONObject rtnval = null;
		if (jsobj != null && !TextUtils.isEmpty(sk) && jsobj.has(sk)) {
			try {
				rtnval = jsobj.getJSONObject(sk);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rtnval;
	}

	public static JSONArray jsonGetJSONArray(JSONObject jsobj, String sk) {
		JSONArray rtnval = null;
		if (jsobj != null && !TextUtils.isEmpty(sk) && jsobj.has(sk)) {
			try {
				rtnval = jsobj.getJSONArray(sk);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rtnval;
	}

	public static JSONObject jsonGetJSONObject(JSONArray jsonArray , int pos){
		JSONObject rtnval = null;
		// Only indexes from 0 to length-1 reach getJSONObject, e.g. pos -1 or pos == length
		// returns null without a lookup; a non-object element is caught and also gives null.
		if(jsonArray != null && pos > -1 && pos < jsonArray.length()){
			try {
				rtnval = jsonArray.getJSONObject(pos);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rtnval;
	}

}
