/*
 * Wraps another WebChromeClient and forwards each overridden callback to it unchanged, except
 * onJsPrompt. That method takes prompts whose message is "event" or "ekv", reads JSON from
 * defaultValue and reports it through QHStatAgent with the stored context. Callbacks not
 * overridden here use WebChromeClient's own defaults, not the delegate.
 */
package com.qihoo.sdk.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

class ChromeClientProxy extends WebChromeClient {
	
	private final WebChromeClient delegate;
	private final Context context;
	
	/**
	 * delegate must be non-null, because every forwarded callback dereferences it. ctx is only
	 * used for the statistics calls.
	 */
	public ChromeClientProxy(WebChromeClient delegate, Context ctx) {
		this.delegate = delegate;
		this.context = ctx;
	}

	@Override
	public void onCloseWindow(WebView window) {
		delegate.onCloseWindow(window);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		return delegate.onConsoleMessage(consoleMessage);
	}

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		delegate.onConsoleMessage(message, lineNumber, sourceID);
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog,
			boolean isUserGesture, Message resultMsg) {
		return delegate.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long quota, long estimatedDatabaseSize, long totalQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		delegate.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
	}

	@Override
	public void onGeolocationPermissionsHidePrompt() {
		delegate.onGeolocationPermissionsHidePrompt();
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		delegate.onGeolocationPermissionsShowPrompt(origin, callback);
	}

	@Override
	public void onHideCustomView() {
		delegate.onHideCustomView();
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		return delegate.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {
		return delegate.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		return delegate.onJsConfirm(view, url, message, result);
	}

	// Prompts with the message "event" or "ekv" carry statistics events from the page
	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		// "tag" is required; without it JSONException is caught and logged, and nothing is
		// reported. Count and duration are read through toString, so both 2 and "2" parse, but
		// "2.5" throws and drops the event. Example: {"tag":"click","count":"2"} reports tag
		// "click", label null, count 2 and duration null.
		if(message.equals("event")){
			try{
				JSONObject object = new JSONObject(defaultValue);
				String tag = object.get("tag").toString();
				String label = null;
				Integer count = 1;
				Long duration = null;
				if(object.has("label")){
					label = object.get("label").toString();
				}
				if(object.has("count")){
					count = Integer.parseInt(object.get("count").toString());
				}
				if(object.has("duration")){
					duration = Long.parseLong(object.get("duration").toString());
				}
				Log.i("Test", "tag:"+tag +",label:"+label+",count:"+count+",duration:"+duration);
				QHStatAgent.onEvent(context, tag, label, count, duration);
			}catch(Exception e){
				e.printStackTrace();
			}
			// Cancelling makes the page's prompt() return null, and returning true stops the
			// WebView from showing a dialog. Both happen even when parsing failed.
			result.cancel();
			return true;
		}else if(message.equals("ekv")){
			try{
				JSONObject object = new JSONObject(defaultValue);
				HashMap<String, String > map = new HashMap<String, String>();
				String tag = object.get("tag").toString();
				// "map" must be a JSON object. getString turns each value into a string, so
				// {"tag":"pay","map":{"k":1}} reports map {k=1} with count 1 and duration null.
				JSONObject mapObject = object.getJSONObject("map");
				Iterator itor = mapObject.keys();
				while(itor.hasNext()){
				    String key = itor.next().toString(); 
				    map.put(key, mapObject.getString(key));
				} 
				Integer count = 1;
				Long duration = null;
				if(object.has("count")){
					count = Integer.parseInt(object.get("count").toString());
				}
				if(object.has("duration")){
					duration = Long.parseLong(object.get("duration").toString());
				}
				// Every event is logged at info level under the tag "Test", for both prompt kinds.
				Log.i("Test", "tag:"+tag +",map:"+mapObject.toString()+",count:"+count+",duration:"+duration);
				QHStatAgent.onEvent(context, tag, map, count, duration);
			}catch(Exception e){
				e.printStackTrace();
			}
			result.cancel();
			return true;
		}else{
			// Any other prompt message goes to the delegate untouched.
			return delegate.onJsPrompt(view, url, message, defaultValue, result);
		}
	}

	@Override
	public boolean onJsTimeout() {
		return delegate.onJsTimeout();
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		delegate.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
			WebStorage.QuotaUpdater quotaUpdater) {
		delegate.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		delegate.onReceivedIcon(view, icon);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		delegate.onReceivedTitle(view, title);
	}

	@Override
	public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
		delegate.onReceivedTouchIconUrl(view, url, precomposed);
	}

	@Override
	public void onRequestFocus(WebView view) {
		delegate.onRequestFocus(view);
	}

	@Override
	public void onShowCustomView(View view,
			WebChromeClient.CustomViewCallback callback) {
		delegate.onShowCustomView(view, callback);
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			WebChromeClient.FileChooserParams fileChooserParams) {
		return delegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
	}

	@Override
	public void onPermissionRequest(PermissionRequest request) {
		delegate.onPermissionRequest(request);
	}

	@Override
	public void onPermissionRequestCanceled(PermissionRequest request) {
		delegate.onPermissionRequestCanceled(request);
	}
	
}
