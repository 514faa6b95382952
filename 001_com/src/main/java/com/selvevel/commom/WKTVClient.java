/*
 * Holds the app context, client id and secret key set by init in one process-wide instance, and
 * turns a request's parameters into a signed JSON object. Signing merges the caller's parameters
 * with fixed ones, walks them in key order to build one key-value string, appends the secret key
 * and stores the MD5 of that string as signature. init must run before any signing, or client and
 * app are still null.
 */
package com.selvevel.commom;

import android.app.Application;

import com.qihoo.sdk.report.common.Md5Util;
import com.qihoo.sdk.report.common.SdkConfig;
import com.selvevel.commom.config.WKTVConfigManager;
import com.selvevel.commom.tools.WKOSTools;
import com.solradex.engine.constants.LibConifg;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class WKTVClient {

	/**
	 * app的context
	 */
	private Application app;
	/**
	 * app 的client
	 */
	private String clientId;
	private String secretKey;
	
	private static WKTVClient mSelf = new WKTVClient();
	
	public final static String SIGNATURE_PLAT = "android";
	
	/**
	 * Runs once, when the class loads and builds the shared instance, so the log directory is set
	 * before any caller can get the instance.
	 */
	private WKTVClient() {
		LibConifg.setLogDir("selvevel");
	}
	
	public static WKTVClient getInstance() {
		return mSelf;
	}
	
	public void init(Application app, String client, String secretKey) {
		this.app = app;
		this.clientId = client;
		this.secretKey = secretKey;
	}
	
	public Application getApplication() {
		return app;
	}
	
	public String getClient() {
		return clientId;
	}
	
	/**
	 * Example: with only {b=2, a=1}, the string starts with __platandroid, because an underscore
	 * sorts before lower-case letters, and ends with the timestamp value followed by the secret
	 * key; signature itself is never part of the signed string.
	 */
	public JSONObject getSignedJson(HashMap<String, String> params) {
		JSONObject ret = new JSONObject();


		try {
			// 1.排序
			TreeMap<String, String> sortedParams = new TreeMap<String, String>(new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					// 定义排序
					return lhs.compareTo(rhs);
				}
			});

			// 2.添加自定义参数
			if (params != null && !params.isEmpty()) {
				sortedParams.putAll(params);
			}

			// 3.添加其他默认参数
			sortedParams.put("timestamp", "" + WKTVConfigManager.getInstance().getConfig().getNowTime());
			sortedParams.put("__plat", SIGNATURE_PLAT);
			sortedParams.put("__version", WKOSTools.getVersion());
			sortedParams.put("client", clientId);
			sortedParams.put("m2", SdkConfig.getM2(app));

			// 4. 组装第一个sign串
			StringBuilder signBuilder = new StringBuilder();
			Set<String> keySets = sortedParams.keySet();
			Iterator<String> iter = keySets.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String val = sortedParams.get(key);

				// A null value is appended as the text null.
				signBuilder.append(key).append(val);
				ret.put(key, val);
			}
			// 5. secretKey放到最后
			signBuilder.append(secretKey);
			String sign = Md5Util.md5(signBuilder.toString());

			ret.put("signature", sign);

		} catch (Throwable tr) {
			tr.printStackTrace();
		}

		return ret;
	}
}
