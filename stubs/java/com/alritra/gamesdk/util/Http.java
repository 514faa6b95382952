package com.alritra.gamesdk.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game platform SDK's HTTP helper: only the JSON parsing of an answer.
 */
public class Http {
	public static JSONObject parseJson(String text) throws JSONException {
		return new JSONObject(text);
	}
}
