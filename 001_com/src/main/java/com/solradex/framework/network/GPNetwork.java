package com.solradex.framework.network;

import com.engine.logger.XLog;
import com.solradex.framework.data.GPNetworkMessage;
import com.solradex.manager.Http;

import java.util.HashMap;

public class GPNetwork {

	private static final String TAG = "WKFramework";
	/**
	 * Holds one cancel handle per message while its request is in flight. The success, error and
	 * cancel callbacks remove the entry before the message handles its reply, so the same message
	 * can be sent again, also from that reply.
	 */
	private HashMap<GPNetworkMessage,Http.HttpCancelable> pendingRequests = new HashMap<GPNetworkMessage,Http.HttpCancelable>();

	// result codes passed to dealWithNetworkResult: 3 success, 1 error, 0 cancelled
	public void get(final GPNetworkMessage data) {
		// A message that is already in the map is ignored, so a second call made before the reply
		// arrives sends nothing. Matching uses the message's equals and hashCode.
		if (!pendingRequests.containsKey(data)) {
			XLog.debug(TAG, "send get request, url: %s, %s", data.getUrl(), data.toJSON());
			// Http.get returns null when the URL is empty; then nothing is kept, so a later send of
			// the message goes out.
			Http.HttpCancelable hc = Http.get(data.getUrl(), data.toJSON(), new Http.HttpCallback() {
				@Override
				public void onSuccess(String result) {
					XLog.debug(TAG, "protocol back, url: %s\n %s", data.getUrl(), result);
					pendingRequests.remove(data);
					data.dealWithNetworkResult(GPNetworkMessage.OK, result);
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					ex.printStackTrace();
					pendingRequests.remove(data);
					data.dealWithNetworkResult(GPNetworkMessage.ERROR, null);
				}

				@Override
				public void onCancelled(String detailMessage) {
					pendingRequests.remove(data);
					data.dealWithNetworkResult(GPNetworkMessage.CANCEL, null);
				}
			});
			if (hc != null) {
				pendingRequests.put(data,hc);
			}
		}
	}

	public void post(final GPNetworkMessage data) {
		if (!pendingRequests.containsKey(data)) {
			XLog.debug(TAG, "send post request, url: %s, %s", data.getUrl(), data.toJSON());
			Http.HttpCancelable hc = Http.post(data.getUrl(), data.toJSON(), new Http.HttpCallback() {
				@Override
				public void onSuccess(String result) {
					XLog.debug(TAG, "protocol back, url: %s\n %s", data.getUrl(), result);
					pendingRequests.remove(data);
					data.dealWithNetworkResult(GPNetworkMessage.OK, result);
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					ex.printStackTrace();
					pendingRequests.remove(data);
					data.dealWithNetworkResult(GPNetworkMessage.ERROR, null);
				}

				@Override
				public void onCancelled(String detailMessage) {
					pendingRequests.remove(data);
					data.dealWithNetworkResult(GPNetworkMessage.CANCEL, null);
				}
			});
			if (hc != null) {
				pendingRequests.put(data,hc);
			}
		}
	}

	/**
	 * This only asks the request to stop. The map entry is removed later, in onCancelled.
	 */
	public void cancel(GPNetworkMessage data) {
        Http.HttpCancelable hc = pendingRequests.get(data);
        if (hc != null) {
            hc.cancel();
        }
	}

	public void cancelAll() {
		for(Http.HttpCancelable hc : pendingRequests.values()) {
			if (hc != null) {
				hc.cancel();
			}
		}
	}



}
