/*
 * Wraps the xUtils `x.http()` client behind this class's own callback and cancel interfaces, so
 * callers never touch xUtils `Callback` types. Each asynchronous public method follows the same
 * path. It rejects an empty URL by logging and returning null, then builds a `RequestParams` and
 * copies the entries of a `JSONObject` into it as request parameters. It then starts the request
 * through the private `get` or `post` helper, forwarding every xUtils callback to the caller's
 * callback when that callback is non-null. Finally it wraps the returned xUtils handle in an
 * `HttpCancelable`.
 */
package com.solradex.manager;

import android.text.TextUtils;

import com.engine.logger.XLog;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * http请求管理类
 */
public class Http {

    /**
     * Private overload that the public `get` and `download` route through. It differs from the
     * public `get` by parameter types only, hands the prepared `RequestParams` to the xUtils
     * client and returns its cancel handle unchanged.
     */
    private static <T> Callback.Cancelable get(RequestParams entity, Callback.CommonCallback<T> callback) {
        return x.http().get(entity, callback);
    }

    /**
     * Sends an asynchronous GET with each JSON entry as a query-string parameter. It returns null
     * when the URL is null or empty, or when xUtils returns no handle; `GPNetwork` stores nothing
     * in that case, so such a message is never counted as pending.
     */
    public static HttpCancelable get(String url, JSONObject param, final HttpCallback callback) {
        HttpCancelable httpCancelable = null;
        if (!TextUtils.isEmpty(url)) {
            RequestParams requestParams = new RequestParams(url);
            // Zero retries means a failed request goes straight to `onError` once, instead of
            // being resent by xUtils behind the caller's back.
            requestParams.setMaxRetryCount(0);
            if (param != null) {
                // A key whose `getString` throws a `JSONException` is logged and skipped, and the
                // loop carries on with the remaining keys, so one bad entry does not stop the
                // request.
                Iterator<?> keys = param.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        try {
                            String key = (String) keys.next();
                            String value = param.getString(key);
                            // Only an empty key is dropped; an empty value is still sent, so
                            // `{"a":""}` produces the query `a=` with no value.
                            if (!TextUtils.isEmpty(key)) {
                                requestParams.addQueryStringParameter(key, value);
                            }
                        } catch (JSONException e) {
                            XLog.error("LiveFrameworkBaseLib", e);
                        }
                    }
                }
            }
            // Asking for a `CommonCallback<String>` makes xUtils hand over the response body as a
            // `String`, which is what `HttpCallback.onSuccess` expects.
            final Callback.Cancelable cancelable = get(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (callback != null) {
                        callback.onError(ex, isOnCallback);
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    // The caller gets only the message text of the xUtils `CancelledException`,
                    // not the exception itself.
                    if (callback != null) {
                        callback.onCancelled(cex.getMessage());
                    }
                }

                @Override
                public void onFinished() {
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            });
            // The wrapper keeps the xUtils handle and passes `cancel` and `isCancelled` straight
            // through to it.
            if(cancelable != null) {
                httpCancelable = new HttpCancelable() {
                    @Override
                    public void cancel() {
                        cancelable.cancel();
                    }
                    @Override
                    public boolean isCancelled() {
                        return cancelable.isCancelled();
                    }
                };
            }
        } else {
            // The callback is not invoked on this path; the caller learns of the failure only from
            // the null return value.
            XLog.error("LiveFrameworkBaseLib", "url is null, send request fail!");
        }
        return httpCancelable;
    }


    /**
     * Private overload used by `post`, `upload` and `uploadFile`; it starts an asynchronous POST
     * on the xUtils client with the prepared parameters.
     */
    private static <T> Callback.Cancelable post(RequestParams entity, Callback.CommonCallback<T> callback) {
        return x.http().post(entity, callback);
    }

    /**
     * post方法，使用param参数传递参数<br>
     * 传递字符串参数，目前无法传递对象
     */
    public static HttpCancelable post(String url, JSONObject param, final HttpCallback callback) {
        // Same flow as the GET method with zero retries, except that each JSON entry becomes a
        // body parameter rather than a query parameter. As with GET, an entry with an empty key is
        // skipped and an empty value is still sent.
        HttpCancelable httpCancelable = null;
        if (!TextUtils.isEmpty(url)) {
            RequestParams requestParams = new RequestParams(url);
            requestParams.setMaxRetryCount(0);
            if (param != null) {
                Iterator<?> keys = param.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        try {
                            String key = (String) keys.next();
                            String value = param.getString(key);
                            if (!TextUtils.isEmpty(key)) {
                                // Body parameters added here are plain strings, which is why the
                                // method's own doc says objects cannot be passed.
                                requestParams.addBodyParameter(key, value);
                            }
                        } catch (JSONException e) {
                            XLog.error("LiveFrameworkBaseLib", e);
                        }
                    }
                }
            }
            final Callback.Cancelable cancelable = post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (callback != null) {
                        callback.onError(ex, isOnCallback);
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    if (callback != null) {
                        callback.onCancelled(cex.getMessage());
                    }
                }

                @Override
                public void onFinished() {
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            });
            // As in `get`, a null handle from xUtils leaves the return value null.
            if(cancelable != null) {
                httpCancelable = new HttpCancelable() {
                    @Override
                    public void cancel() {
                        cancelable.cancel();
                    }
                    @Override
                    public boolean isCancelled() {
                        return cancelable.isCancelled();
                    }
                };
            }
        } else {
            XLog.error("LiveFrameworkBaseLib", "url is null, send request fail!");
        }
        return httpCancelable;
    }

    /**
     * Blocking GET that returns the response converted to `resultType`. It runs on the calling
     * thread, does no URL check and rethrows whatever xUtils throws. It takes `RequestParams`
     * directly, so retries and other settings are up to the caller.
     */
    public static <T> T getSync(RequestParams entity, Class<T> resultType) throws Throwable {
        return x.http().getSync(entity, resultType);
    }

    /**
     * Blocking POST counterpart of `getSync`, with the same calling-thread and exception
     * behaviour.
     */
    public static <T> T postSync(RequestParams entity, Class<T> resultType) throws Throwable {
        return x.http().postSync(entity, resultType);
    }

    /**
     * 下载文件
     */
    public static HttpCancelable download(String url, JSONObject param, String saveFilePath, final HttpProgressCallback callback) {
        // Downloads a file to `saveFilePath` and reports progress through the
        // `HttpProgressCallback`. Unlike `get`, it leaves the retry count unset, so the xUtils
        // default applies. Its empty-URL log message is also distinct.
        HttpCancelable httpCancelable = null;
        if (!TextUtils.isEmpty(url)) {
            RequestParams requestParams = new RequestParams(url);
            // The save path and auto-resume are set with or without param.
            requestParams.setAutoResume(true);
            requestParams.setSaveFilePath(saveFilePath);
            if (param != null) {
                Iterator<?> keys = param.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        try {
                            String key = (String) keys.next();
                            String value = param.getString(key);
                            // Here an entry is skipped when either its key or its value is empty,
                            // so `{"a":""}` adds no parameter, unlike `get`.
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                requestParams.addQueryStringParameter(key, value);
                            }
                        } catch (JSONException e) {
                            XLog.error("LiveFrameworkBaseLib", e);
                        }
                    }
                }
            }
            // Sent as a GET with a ProgressCallback, so onWaiting, onStarted and onLoading also
            // reach the caller. A File result makes xUtils save the body; the caller gets its path.
            final Callback.Cancelable cancelable = get(requestParams, new Callback.ProgressCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    if (callback != null) {
                        // The saved `File` is turned into its path, so the caller receives the
                        // saved file's location through the `String` of `onSuccess`.
                        callback.onSuccess(result.getPath());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (callback != null) {
                        callback.onError(ex, isOnCallback);
                    }

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    if (callback != null) {
                        callback.onCancelled(cex.getMessage());
                    }
                }

                @Override
                public void onFinished() {
                    if (callback != null) {
                        callback.onFinished();
                    }

                }

                @Override
                public void onWaiting() {
                    if (callback != null) {
                        callback.onWaiting();
                    }

                }

                @Override
                public void onStarted() {
                    if (callback != null) {
                        callback.onStarted();
                    }

                }

                // Progress numbers and the flag are passed on unchanged; the flag arrives in the
                // caller's parameter named `isUploading`.
                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    if (callback != null) {
                        callback.onLoading(total, current, isDownloading);
                    }
                }
            });
            if(cancelable != null) {
                httpCancelable = new HttpCancelable() {
                    @Override
                    public void cancel() {
                        cancelable.cancel();
                    }
                    @Override
                    public boolean isCancelled() {
                        return cancelable.isCancelled();
                    }
                };
            }
        } else {
            XLog.error("LiveFrameworkBaseLib", "url is null, download failed!");
        }
        return httpCancelable;
    }


    public void setUserAgent() {

    }


    /**
     * Sends an in-memory byte array as a multipart POST with progress callbacks. The method is set
     * explicitly to POST and multipart is turned on, so string parameters and the file part travel
     * in one request.
     */
    public static HttpCancelable upload(String url, JSONObject params, byte[] fileBytes, final HttpProgressCallback callback) {
        HttpCancelable httpCancelable = null;
        if (!TextUtils.isEmpty(url)) {
            RequestParams requestParams = new RequestParams(url);
            requestParams.setMethod(HttpMethod.POST);
            requestParams.setMultipart(true);
            // Connect timeout in milliseconds: 30 × 1000 = 30000, so a connection that cannot be
            // opened within 30 seconds fails through `onError`.
            requestParams.setConnectTimeout(30 * 1000);

            // The byte array is attached as the "file" part with or without params.
            if (params != null) {
                Iterator<?> keys = params.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        try {
                            String key = (String) keys.next();
                            String value = params.getString(key);
                            // Only an empty value is skipped here; an empty key is not checked,
                            // unlike `get`, `post` and `download`.
                            if (!TextUtils.isEmpty(value)) {
                                requestParams.addParameter(key, value);
                            }
                        } catch (JSONException e) {
                            XLog.error("LiveFrameworkBaseLib", e);
                        }
                    }
                }
            }
            //图片或者视频上传
            requestParams.addBodyParameter("file", fileBytes, "image/jpeg", "name.png");
            // A `ProgressCallback<String>` gives both transfer progress and the response body as a
            // `String` to `onSuccess`.
            final Callback.Cancelable cancelable = post(requestParams, new Callback.ProgressCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (callback != null) {
                        callback.onError(ex, isOnCallback);
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    if (callback != null) {
                        callback.onCancelled(cex.getMessage());
                    }
                }

                @Override
                public void onFinished() {
                    if (callback != null) {
                        callback.onFinished();
                    }
                }

                @Override
                public void onWaiting() {
                    if (callback != null) {
                        callback.onWaiting();
                    }
                }

                @Override
                public void onStarted() {
                    if (callback != null) {
                        callback.onStarted();
                    }
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    if (callback != null) {
                        callback.onLoading(total, current, isDownloading);
                    }
                }
            });
            if(cancelable != null) {
                httpCancelable = new HttpCancelable() {
                    @Override
                    public void cancel() {
                        cancelable.cancel();
                    }
                    @Override
                    public boolean isCancelled() {
                        return cancelable.isCancelled();
                    }
                };
            }
        } else {
            XLog.error("LiveFrameworkBaseLib", "url is null, upload failed!");
        }
        return httpCancelable;
    }


    /**
     * Uploads files from disk as a multipart POST. String parameters go into the query string, and
     * each entry of `filePathObject` becomes a file part. The method is not set here; the request
     * relies on being sent through the POST helper.
     */
    public static HttpCancelable uploadFile(String url, JSONObject params, JSONObject filePathObject, final HttpProgressCallback callback) {
        HttpCancelable httpCancelable = null;
        if (!TextUtils.isEmpty(url)) {
            RequestParams requestParams = new RequestParams(url);
            requestParams.setMultipart(true);
            if (params != null) {
                Iterator<?> keys = params.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        try {
                            String key = (String) keys.next();
                            String value = params.getString(key);
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                // An entry is skipped when its key or value is empty, as in
                                // `download`.
                                requestParams.addQueryStringParameter(key, value);
                            }
                        } catch (JSONException e) {
                            XLog.error("LiveFrameworkBaseLib", e);
                        }
                    }
                }

            }
            if (filePathObject != null) {
                Iterator<?> keys = filePathObject.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        try {
                            String key = (String) keys.next();
                            String value = filePathObject.getString(key);
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                // The JSON key becomes the part name and the value is taken as a
                                // path, so `{"avatar":"/sdcard/a.jpg"}` adds a part named `avatar`
                                // holding that file. The file's existence is not checked here.
                                requestParams.addBodyParameter(key, new File(value));
                            }
                        } catch (JSONException e) {
                            XLog.error("LiveFrameworkBaseLib", e);
                        }
                    }
                }
            }
            // Progress and the response body reach the caller as in `upload`.
            final Callback.Cancelable cancelable = post(requestParams, new Callback.ProgressCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (callback != null) {
                        callback.onError(ex, isOnCallback);
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    if (callback != null) {
                        callback.onCancelled(cex.getMessage());
                    }
                }

                @Override
                public void onFinished() {
                    if (callback != null) {
                        callback.onFinished();
                    }
                }

                @Override
                public void onWaiting() {
                    if (callback != null) {
                        callback.onWaiting();
                    }
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    if (callback != null) {
                        callback.onLoading(total, current, isDownloading);
                    }
                }

                @Override
                public void onStarted() {
                    if (callback != null) {
                        callback.onStarted();
                    }
                }
            });
            if(cancelable != null) {
                httpCancelable = new HttpCancelable() {
                    @Override
                    public void cancel() {
                        cancelable.cancel();
                    }
                    @Override
                    public boolean isCancelled() {
                        return cancelable.isCancelled();
                    }
                };
            }
        } else {
            XLog.error("LiveFrameworkBaseLib", "url is null, upload failed!");
        }
        return httpCancelable;
    }

    /**
     * Extends `HttpCallback`, so one object handles both the result callbacks and the progress
     * callbacks for `download`, `upload` and `uploadFile`.
     */
    public interface HttpProgressCallback extends HttpCallback {
        /**
         * 上传/下载的进度发生变化.
         */
        void onLoading(long total, long current, boolean isUploading);

        /**
         * 成功获取到要上传/下载的文件信息, 开始上传/下载.
         */
        void onStarted();

        /**
         * 等待上传/下载
         */
        void onWaiting();
    }

    /**
     * Handle returned by every asynchronous method, so callers can cancel a request without
     * depending on xUtils types.
     */
    public interface HttpCancelable {
        /**
         * 取消请求文件上传/下载的任务，释放资源.
         */
        void cancel();
        /**
         * 检查任务是否已经被取消
         */
        boolean isCancelled();
    }

    /**
     * Result callbacks the methods forward to; `onFinished` is forwarded after success, error or
     * cancellation, whenever xUtils calls it.
     */
    public interface HttpCallback {
        /**
         * 网络请求成功
         */
        void onSuccess(String result);

        /**
         * 在任务结束时最后被调用.
         */
        void onFinished();

        /**
         * 出现错误
         */
        void onError(Throwable ex, boolean isOnCallback);

        /**
         * 任务取消时被调用(task.cancel())
         */
        void onCancelled(String detailMessage);
    }
}
