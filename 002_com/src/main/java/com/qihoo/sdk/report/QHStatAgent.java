/*
 * Static facade of an analytics SDK that records sessions, page views, custom, push, download and
 * social events, error reports and device data, doing most of its work on two background handler
 * threads. Building the static instance starts both threads at class load, so every static method
 * can post to workHandler or timelyHandler. A typical call takes the application context, calls
 * init if needed and posts a Runnable. That task checks SdkConfig's limit level and sampling,
 * builds JSON, stores it in EventStore and, in debug mode with a network, starts an upload through
 * StatUtils. Network listeners registered by init and survivalFeedback start uploads or
 * SurvivalService when connectivity returns or the screen turns on.
 */
package com.qihoo.sdk.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.qihoo.sdk.report.common.CrashHandler;
import com.qihoo.sdk.report.common.DateRecord;
import com.qihoo.sdk.report.common.DeviceInfoCollector;
import com.qihoo.sdk.report.common.JsonUtil;
import com.qihoo.sdk.report.common.KeyValueStore;
import com.qihoo.sdk.report.common.NetworkMonitor;
import com.qihoo.sdk.report.common.PrefsUtils;
import com.qihoo.sdk.report.common.SdkConfig;
import com.qihoo.sdk.report.common.SessionTerminate;
import com.qihoo.sdk.report.common.StatUtils;
import com.qihoo.sdk.report.config.ReportLevel;
import com.qihoo.sdk.report.controller.EventPoster;
import com.qihoo.sdk.report.network.NetworkManager;
import com.qihoo.sdk.report.network.SurvivalService;
import com.qihoo.sdk.report.objects.EventInfo;
import com.qihoo.sdk.report.objects.LocationInfo;
import com.qihoo.sdk.report.social.PlatformData;
import com.qihoo.sdk.report.store.EventStore;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QHStatAgent {

	/**
	 * SDK 版本
	 */
	public static final String sdkVersion = "1.5.3";
	public static final String TAG = "QHStatAgent";
	/**
	 * 是否用缓存的地理位置信息
	 */
	private static boolean useCachedLocation = true;

	/**
	 * 会话开始时间
	 */
	private static long sessionStartTime;
	/**
	 * 会话ID
	 */
	private static String sessionId;
	/**
	 * 当前页面开始时间
	 */
	private static long pageStartTime;
	/**
	 * SDK全局实体
	 */
	private static QHStatAgent instance = new QHStatAgent();

	/**
	 * Runs only session start and end work from onResume and onPause, so those steps run in their
	 * own order and do not wait behind event work on workHandler. The constructor sets it; there
	 * is no initializer here that could overwrite it after the instance is built.
	 */
	private static Handler timelyHandler;
	/**
	 * Set at the end of init even when setup threw, so later init calls return at once and a
	 * failed setup is not tried again.
	 */
	private static boolean initialized;
	/**
	 * In-memory copy of the persisted "activityDurationTrack" flag. init loads it and
	 * openActivityDurationTrack changes it; reportActivity checks it before reporting a page.
	 */
	private static boolean activityTrackEnabled = true;
	/**
	 * Keeps the network listener from posting a second immediate upload while one is queued or
	 * running. It is set before the post and cleared by the posted task.
	 */
	static boolean uploadingNow = false;
	/**
	 * Main work queue for event storage, preference writes, SDK configuration refresh and uploads;
	 * EventPoster also receives it.
	 */
	static Handler workHandler;
	/**
	 * Read by the network listener only when no LastSendDate is recorded; reportClientData sets it
	 * to true when it stores client data with no network available.
	 */
	static boolean uploadFailed = false;
	/**
	 * Only decides whether init, onPushEvent and onResume print stack traces from their outer
	 * catch blocks.
	 */
	private static boolean loggingEnabled = false;
	/**
	 * Runs once, from the static instance initializer. Each HandlerThread is started before its
	 * looper is requested, because a thread that has not started has no looper to hand to a
	 * Handler.
	 */
	private QHStatAgent() {

		// 初始化两个处理器
		HandlerThread workThread = new HandlerThread("QHStatAgent");
		workThread.start();

		HandlerThread timelyThread = new HandlerThread("QHStatAgent_Timely");
		timelyThread.start();

		workHandler = new Handler(workThread.getLooper());
		timelyHandler = new Handler(timelyThread.getLooper());
	}
	/**
	 * 设置最后一次上报是否失败
	 * @param failed
     */
	public static void setUploadFailed(boolean failed){
		uploadFailed = failed;
	}
	/**
	 * 初始化SDK
	 *
	 * @param context
	 */
	public static synchronized void init(Context context) {
		// synchronized, so concurrent first calls cannot run the setup twice; once initialized is
		// true, each later call costs only this check.
		if (initialized)
			return;
		try {
			// The application context is stored everywhere instead of the caller's context, so
			// long-lived stores and listeners keep no Activity alive.
			final Context appContext = context.getApplicationContext();
			// The context is given to SdkConfig first, and the protocols and event store are set
			// up before startListener, because a listener callback may read EventStore and the
			// dates at once.
			SdkConfig.setAppContext(appContext);
			NetworkManager.initProtocols(appContext);
			EventStore.init(appContext);
			// Restores the page tracking switch saved by openActivityDurationTrack; it defaults to
			// enabled when nothing is saved.
			activityTrackEnabled = KeyValueStore.getBoolean(appContext, "activityDurationTrack", true);
			QHStatAgent.startListener(appContext);
			// The configuration refresh is posted, so init returns without waiting on it; any
			// failure inside it is ignored.
			Runnable task = new Runnable() {
				@Override
				public void run() {
					try {
						SdkConfig.refresh(appContext);
					} catch (Exception e) {
					}
				}
			};
			workHandler.post(task);
		} catch (Exception e) {
			// A setup failure is queued as an error report tagged "dcsdk" only when bit 2 of the
			// feedback value is set; reportEvent limits how many such reports are stored.
			if (StatUtils.isBitSet(SdkConfig.getFeedback(context), 2)) {
				onError(context, StatUtils.getStackTraceString(e), "dcsdk");
			}
			if (QHStatAgent.isLoggingEnabled())
				e.printStackTrace();
		}
		initialized = true;
	}

	/**
	 * Registers a listener for connectivity and screen events. When either event reports a
	 * network, reportIfNeeded decides whether to upload now; screen off is ignored.
	 */
	private static void startListener(final Context context) {
		StatUtils.logDebug(TAG, "startListener");
		NetworkMonitor.register(context.getApplicationContext(), new NetworkMonitor.NetworkListener() {
			@Override
			public void onConnectivityChanged(boolean networkIsAvailable, int networkClass) {
				StatUtils.logDebug(TAG, "onConnectivityChanged:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
				if (networkIsAvailable)
					reportIfNeeded();
			}

			@Override
			public void onScreenOn(boolean networkIsAvailable, int networkClass) {
				StatUtils.logDebug(TAG, "onScreenOn:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
				if (networkIsAvailable)
					reportIfNeeded();
			}

			@Override
			public void onScreenOff(boolean networkIsAvailable, int networkClass) {
			}

			private void reportIfNeeded() {
				// Nothing is uploaded until a StartDate record exists.
				if (!DateRecord.hasDate(context, DateRecord.ThrottleKey.StartDate.name())) {
					return;
				}
				// With no LastSendDate yet, an upload is forced only if the last attempt was
				// marked failed. For example, reportClientData ran offline and set uploadFailed,
				// so the next connectivity event sends the stored data at once. Otherwise nothing
				// happens.
				if (!DateRecord.hasDate(context, DateRecord.ThrottleKey.LastSendDate.name())) {
					// 还没有上次发送的记录
					if(uploadFailed){
						StatUtils.logDebug(TAG,"立即上报");
						if (uploadingNow) {
							return;
						}
						// Set before the post, so a second callback that arrives before the task
						// runs returns early.
						uploadingNow = true;
						Runnable task = new Runnable() {
							@Override
							public void run() {
								StatUtils.startReporting(context, true);
								uploadingNow = false;
							}
						};
						workHandler.post(task);
					}
					return;
				}

				// Once a send date exists, a short-lived thread waits one second and then starts a
				// normal, non-forced upload only if EventStore holds data; any exception,
				// including an interrupt, is dropped.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							if(!EventStore.isEmpty(context)) {
								StatUtils.logDebug(TAG, "has data, starting...");
								StatUtils.startReporting(context, false);
							}
						} catch (Exception e) {

						}
					}
				}).start();

			}
		});
	}

	/**
	 * Starts SurvivalService with an explicit intent; the listener in survivalFeedback calls it.
	 */
	protected static void startSurvivalService(Context context) {
		Intent it = new Intent(context, SurvivalService.class);
		context.startService(it);
	}

	/**
	 * 获取SDK全局实例
	 *
	 * @return
	 */
	public static QHStatAgent getQHStatAgent() {
		// Returns the instance built at class load. All behaviour is static, so the instance
		// matters only because its constructor created the handler threads.
		return instance;

	}

	/**
	 * 设置上报的时间间隔,针对所有的场景
	 *
	 * @param context       上下文
	 */
	public static void setReportTimeInterval(Context context, long intevalWifi,
			long intevalGprs, long intervalEVDO, long intervalWifiMobile) {
		// Applies the four intervals to level L5.
		setReportTimeInterval(context, intevalWifi, intevalGprs, intervalEVDO,
				intervalWifiMobile, DataUploadLevel.L5);
	}

	/**
	 * 设置上报的时间间隔
	 *
	 * @param context              上下文
	 * @param dataUploadLevelValue 指定的上报级别
	 */
	public static void setReportTimeInterval(Context context, long intevalWifi,
			long intevalGprs, long intervalEVDO, long intervalWifiMobile,
			DataUploadLevel dataUploadLevelValue) {
		// Each interval is stored per level: wifi goes to setWTimes, gprs to setG2Times, EVDO to
		// setG3Times and wifi-mobile to setG4Times.
		SdkConfig.setWTimes(context, intevalWifi, dataUploadLevelValue);
		SdkConfig.setG2Times(context, intevalGprs, dataUploadLevelValue);
		SdkConfig.setG3Times(context, intervalEVDO, dataUploadLevelValue);
		SdkConfig.setG4Times(context, intervalWifiMobile, dataUploadLevelValue);
	}

	/**
	 * 设置激活时长统计间隔(必须大于0)
	 *
	 * @param context
	 * @param interval 激活上报的时间间隔，必须大于0
	 */
	public static void setSurvivalTimeInterval(Context context, long interval) {
		try {
			// An interval of zero or less throws before anything is stored. The checked Exception
			// is rethrown unchecked, so callers receive it with no throws clause.
			if (interval <= 0)
				throw new Exception("间隔必须大于0");
			SdkConfig.setSurvivalInterval(context, interval);
		} catch (Throwable t) {
			// sneakyThrow always throws, so this throw never executes; returning RuntimeException
			// only lets the statement compile.
			throw QHStatAgent.<RuntimeException>sneakyThrow(t);
		}
	}

	/**
	 * 自动上报错误日志
	 *
	 * @param context
	 */
	public static void onError(Context context) {
		// Installs CrashHandler as the default uncaught exception handler. The Thread object is
		// only used as a Runnable: its run body executes on the work thread, and the thread itself
		// is never started.
		QHStatAgent.init(context);
		final Context appContext = context.getApplicationContext();
		Thread task = new Thread(new Runnable() {
			@Override
			public void run() {
				CrashHandler crashHandler = CrashHandler.getInstance();
				crashHandler.setContext(appContext);
				// 注册crashHandler
				Thread.setDefaultUncaughtExceptionHandler(crashHandler);
			}
		});
		workHandler.post(task);
	}

	/**
	 * 上报错误信息
	 *
	 * @param context
	 * @param errString
	 */
	public static void onError(Context context, String errString) {
		// A null pack means the report is not counted against the SDK's own "dcsdk" error limit.
		onError(context, errString, null);
	}


	/**
	 * 手动上报错误信息
	 *
	 * @param context
	 * @param errString
	 */
	public static void onError(Context context, final String errString, final String pack) {
		// The report is posted, and any exception from building or storing it is dropped.
		final Context appContext = context.getApplicationContext();
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					reportEvent(appContext, errString, pack);
				} catch (Exception e) {
				}
			};
		};
		workHandler.post(task);
	}

	private static void reportEvent(Context context, final String event,
			String pack) {
		// init runs here because this method also runs for errors raised before the SDK was set
		// up.
		init(context);
		// Reports tagged "dcsdk", compared case-insensitively, are capped by
		// SdkConfig.sdkErrorCount. The first three raise the count to 3, and every later one
		// returns here without being stored.
		if (pack != null && pack.equalsIgnoreCase("dcsdk")) {
			if (SdkConfig.sdkErrorCount < 3) {
				SdkConfig.sdkErrorCount++;
			} else {
				return;
			}
		}
		// The error JSON is stored under the current session key with the flag true; it is
		// uploaded later, or at once below in debug mode.
		JSONObject clientData = DeviceInfoCollector.buildErrorJson(event,
				context, pack);
		StatUtils.logDebug(TAG, clientData.toString());
		EventStore.store(context.getApplicationContext(),
				SessionTerminate.currentSessionKey(context
						.getApplicationContext()), clientData, true);
		// In debug mode with a network, a forced upload starts right away instead of waiting for
		// the normal schedule.
		if (isDebugMode(context.getApplicationContext())) {
			Context appContext = context.getApplicationContext();
			if (StatUtils.isNetworkAvailable(appContext)) {
				StatUtils.startReporting(context, true);
			}
		}
	}

	/**
	 * 设置子渠道
	 *
	 * @param context
	 * @param tags
	 */
	public static void setTags(Context context, final String tags) {
		// Saved as "tag"; getClientDataJSONObject adds it as "tag" when level bit 8 is enabled.
		// Posting keeps the write in order with other work-queue tasks.
		final Context appContext = context.getApplicationContext();
		Runnable task = new Runnable() {
			@Override
			public void run() {
				PrefsUtils.putString(appContext, "tag", tags);
			};
		};
		workHandler.post(task);
	}

	/**
	 * 记录用户ID。
	 *
	 * @param context
	 * @param userid
	 */
	public static void setUserId(Context context, final String userid) {
		// Saved as "uid"; getClientDataJSONObject adds it as "u" when level bit 6 is enabled.
		final Context appContext = context.getApplicationContext();
		Runnable task = new Runnable() {
			@Override
			public void run() {
				PrefsUtils.putString(appContext, "uid", userid);
			}
		};
		workHandler.post(task);
	}

	/**
	 * 设置渠道
	 *
	 * @param context
	 * @param channel
	 */
	public static void setChannel(Context context, final String channel) {
		// Saved as "channel" on the work thread, like the tag and user id.
		final Context appContext = context.getApplicationContext();
		Runnable task = new Runnable() {
			@Override
			public void run() {
				PrefsUtils.putString(appContext, "channel", channel);
			}
		};
		workHandler.post(task);
	}

	/***
	 * 记录社交内容
	 *
	 * @param context
	 * @param socialEventContent
	 */
	public static void onSocialEvent(Context context,
			final PlatformData socialEventContent) {
		// init runs on the caller thread before posting, so EventStore is set up when the task
		// stores.
		final Context appContext = context.getApplicationContext();
		if (!initialized)
			init(context);
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					ReportLevel level = SdkConfig.getLimitLevel(appContext);
					// Social events are dropped unless level bit 17 is enabled.
					if (!level.isEnabled(17))
						return;
					JSONObject json = DeviceInfoCollector
							.buildSocialJson(socialEventContent);
					// Stored without a session key, unlike error and page records.
					EventStore.store(appContext, json);
					if (isDebugMode(appContext)) {
						if (StatUtils.isNetworkAvailable(appContext)) {
							try {
								StatUtils.startReporting(appContext, true);
							} catch (Exception e) {
								StatUtils.logDebug(TAG,
										"fail to post socialEventContent");
							}
						}
					}
				} catch (Exception e) {
					// Failures are reported as "dcsdk" errors only when bit 2 of the feedback
					// value is set, and their stack trace is printed whatever the logging setting.
					if (StatUtils.isBitSet(SdkConfig.getFeedback(appContext), 2)) {
						onError(appContext, StatUtils.getStackTraceString(e), "dcsdk");
					}
					StatUtils.logDebug(TAG,
							"Exception occurred in onSocialEvent()");
					e.printStackTrace();
				}
			}
		};
		workHandler.post(task);

	}

	/**
	 * 记录自定义事件
	 *
	 * @param context
	 * @param eventID
	 */
	public static void onEvent(Context context, String eventID) {
		// Each onEvent and onStatusEvent overload forwards to dispatchEvent. Missing arguments
		// become a null label, map and duration, event type 1, level L5 and sampling plan A.
		dispatchEvent(context, eventID, null, null, 1, null, DataUploadLevel.L5, SamplingPlan.A);
	}

	/**
	 * 记录自定义事件
	 *
	 * @param context
	 * @param eventID
	 * @param eventType
	 *            上报类型
	 */
	public static void onEvent(Context context, String eventID, int eventType) {
		dispatchEvent(context, eventID, null, null, eventType, null,
				DataUploadLevel.L5, SamplingPlan.A);
	}

	/**
	 * 记录自定义事件
	 *
	 * @param context
	 * @param eventID
	 * @param label
	 *            标签
	 * @param eventType
	 *            事件类型
	 */
	public static void onEvent(Context context, String eventID, String label,
			int eventType) {
		dispatchEvent(context, eventID, label, null, eventType, null,
				DataUploadLevel.L5, SamplingPlan.A);
	}

	/**
	 * 记录自定义事件
	 *
	 * @param context
	 * @param eventID
	 * @param label
	 *            标签
	 * @param eventType
	 *            事件类型
	 * @param du
	 *            持续时间，可为null
	 */
	public static void onEvent(Context context, String eventID, String label,
			int eventType, Long du) {
		dispatchEvent(context, eventID, label, null, eventType, du,
				DataUploadLevel.L5, SamplingPlan.A);
	}

	/**
	 * 记录自定义事件
	 *
	 * @param context
	 * @param eventID
	 * @param label
	 *            标签
	 * @param eventType
	 *            事件类型
	 * @param du
	 *            持续时间，可为null
	 * @param dataUploadLevel
	 *            上报级别
	 * @param samplingPlan
	 *            数据采样
	 */
	public static void onEvent(Context context, String eventID, String label,
			int eventType, Long du, DataUploadLevel dataUploadLevel,
			SamplingPlan samplingPlan) {
		dispatchEvent(context, eventID, label, null, eventType, du,
				dataUploadLevel, samplingPlan);
	}

	/**
	 * 记录自定义事件
	 *
	 * @param context
	 * @param eventID
	 * @param label
	 *            标签
	 * @param eventType
	 *            事件类型
	 * @param dataUploadLevel
	 *            上报级别
	 * @param samplingPlan
	 *            数据采样
	 */
	public static void onEvent(Context context, String eventID, String label,
			int eventType, DataUploadLevel dataUploadLevel,
			SamplingPlan samplingPlan) {
		dispatchEvent(context, eventID, label, null, eventType, null,
				dataUploadLevel, samplingPlan);
	}

	/**
	 * 记录自定义事件
	 *
	 * @param context
	 * @param eventID
	 * @param event
	 *            事件内容
	 */
	public static void onEvent(Context context, String eventID, HashMap event) {
		// The map overloads pass the map as event content with a null label; the label overloads
		// do the reverse.
		dispatchEvent(context, eventID, null, event, 1, null, DataUploadLevel.L5,
				SamplingPlan.A);
	}

	/**
	 * 记录自定义事件
	 *
	 * @param context
	 * @param eventID
	 * @param event
	 *            事件内容
	 * @param eventType
	 *            事件类型
	 */
	public static void onEvent(Context context, String eventID, HashMap event,
			int eventType) {
		dispatchEvent(context, eventID, null, event, eventType, null,
				DataUploadLevel.L5, SamplingPlan.A);
	}

	/**
	 * 记录自定义事件
	 *
	 * @param context
	 * @param eventID
	 * @param event
	 *            事件内容
	 * @param eventType
	 *            事件类型
	 * @param du
	 *            持续时间，可为null
	 */
	public static void onEvent(Context context, String eventID, HashMap event,
			int eventType, Long du) {
		dispatchEvent(context, eventID, null, event, eventType, du,
				DataUploadLevel.L5, SamplingPlan.A);
	}

	/**
	 * 记录自定义事件
	 *
	 * @param context
	 * @param eventID
	 * @param event
	 *            事件内容
	 * @param eventType
	 *            事件类型
	 * @param du
	 *            持续时间，可为null
	 * @param dataUploadLevel
	 *            上报级别
	 * @param samplingPlan
	 *            数据采样
	 */
	public static void onEvent(Context context, String eventID, HashMap event,
			int eventType, Long du, DataUploadLevel dataUploadLevel,
			SamplingPlan samplingPlan) {
		dispatchEvent(context, eventID, null, event, eventType, du,
				dataUploadLevel, samplingPlan);
	}

	/**
	 * 记录自定义事件
	 *
	 * @param context
	 * @param eventID
	 * @param event
	 *            事件内容
	 * @param eventType
	 *            事件类型
	 * @param dataUploadLevel
	 *            上报级别
	 * @param samplingPlan
	 *            数据采样
	 */
	public static void onEvent(Context context, String eventID, HashMap event,
			int eventType, DataUploadLevel dataUploadLevel,
			SamplingPlan samplingPlan) {
		dispatchEvent(context, eventID, null, event, eventType, null,
				dataUploadLevel, samplingPlan);
	}

	/**
	 * 记录自定义状态事件
	 *
	 * @param context
	 * @param eventID
	 * @param status
	 */
	public static void onStatusEvent(Context context, String eventID, int status) {
		// The status value is passed through as the event type.
		dispatchEvent(context, eventID, null, null, status, null,
				DataUploadLevel.L5, SamplingPlan.A);
	}

	/***
	 * 记录自定义状态事件
	 *
	 * @param context
	 * @param eventID
	 * @param label
	 * @param status
	 */
	public static void onStatusEvent(Context context, String eventID,
			String label, int status) {
		dispatchEvent(context, eventID, label, null, status, null,
				DataUploadLevel.L5, SamplingPlan.A);
	}

	/**
	 * 记录推送消息上报
	 *
	 * @param context
	 * @param id
	 * @param t
	 */
	public static void onPushEvent(Context context, String id, long t) {
		// A null label is put into the content map as given.
		onPushEvent(context, id, t, null);
	}

	/**
	 * 记录推送消息上报
	 *
	 * @param context
	 * @param id
	 * @param t
	 * @param label
	 */
	public static void onPushEvent(Context context, final String id,
			final long t, final String label) {
		try {
			final Context appContext = context.getApplicationContext();
			// Push events use the fixed event name "__DC_PUSH__" and carry id, type (t as a
			// string) and label as content.
			final String event = "__DC_PUSH__";
			final HashMap event_content = new HashMap();
			event_content.put("id", id);
			event_content.put("type", String.valueOf(t));
			event_content.put("label", label);
			Runnable task = new Runnable() {
				@Override
				public void run() {
					try {
						// The task may run before init was ever called, so it sets up the store
						// and protocols itself instead of calling init.
						if (!EventStore.isReady())
							EventStore.init(appContext);
						if (!NetworkManager.hasProtocols())
							NetworkManager.initProtocols(appContext);

						ReportLevel level = SdkConfig.getLimitLevel(appContext);
						// Push events share level bit 16 with custom events.
						if (!level.isEnabled(16)) {
							return;
						}

						JSONObject clientData = DeviceInfoCollector
								.buildEventJson(new EventInfo(event, null,
										event_content, 1, null, appContext));
						// The event is sent at once rather than stored first. A t of 1 or 3 adds
						// "type":1 to the payload, and any other t adds nothing. For example, t=3
						// sends {"event":[{...}],"type":1}. If sending fails, the JSON is stored
						// at L5 for a later upload.
						if (!postJson(appContext, "event", clientData, null,
								(t == 1 || t == 3) ? 1 : 0)) {
							StatUtils.logDebug(TAG, "发送失败，加入本地缓存");
							EventStore.store(appContext, clientData, false,
									DataUploadLevel.L5);
						}
					} catch (Exception e) {
						if (StatUtils.isBitSet(SdkConfig.getFeedback(appContext), 2))
							onError(appContext, StatUtils.getStackTraceString(e), "dcsdk");
					}
				}
			};
			workHandler.post(task);

		} catch (Exception e) {
			if (QHStatAgent.isLoggingEnabled())
				e.printStackTrace();
		}
	}

	/**
	 * Wraps one record in an array under typeKey, or under appKey inside typeKey when appKey is
	 * given. For example, ("event", json, null, 0) gives {"event":[json]}, and with updateSession
	 * 1 it also gets "type":1. A JSONException is only printed, and whatever was built is still
	 * submitted. The return value is NetworkManager.submitData's result.
	 */
	private static boolean postJson(Context context, String typeKey, JSONObject json, String appKey,
			long updateSession) {
		JSONObject data = new JSONObject();
		try {
			JSONArray jar = new JSONArray();
			jar.put(json);
			if (appKey == null) {
				data.put(typeKey, jar);
			} else {
				JSONObject value = new JSONObject();
				value.put(appKey, jar);
				data.put(typeKey, value);
			}
			if (updateSession > 0) {
				data.put("type", updateSession);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		StatUtils.logDebug(TAG, data.toString());
		return NetworkManager.submitData(context, data);
	}

	/**
	 * 记录下载行为
	 *
	 * @param context
	 * @param si
	 * @param t
	 * @param fm
	 * @param pos
	 * @param at
	 * @param r
	 * @param label
	 */
	public static void onDownEvent(Context context, String si, long t,
			String fm, String pos, String at, String r, String label,
			DataUploadLevel dataUploadLevel, SamplingPlan plan) {
		// Download details are sent as "__DC_DOWN__" with event type 1; the r argument is stored
		// under the key "rid".
		HashMap event_content = new HashMap();
		event_content.put("si", si);
		event_content.put("type", String.valueOf(t));
		event_content.put("fm", fm);
		event_content.put("pos", pos);
		event_content.put("at", at);
		event_content.put("rid", r);
		event_content.put("label", label);
		onEvent(context, "__DC_DOWN__", event_content, 1, null, dataUploadLevel,
				plan);

	}

	/**
	 * Common path for every custom event. init runs on the caller thread, and the posted task
	 * applies level bit 16 and then the sampling decision for the plan's name; either can drop the
	 * event silently.
	 */
	private static void dispatchEvent(Context context, final String eventID,
			final String label, final HashMap eventContent, final int eventType,
			final Long du, final DataUploadLevel dataUploadLevel,
			final SamplingPlan samplingPlan) {
		QHStatAgent.init(context);
		final Context appContext = context.getApplicationContext();
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					ReportLevel level = SdkConfig.getLimitLevel(appContext);
					if (!level.isEnabled(16)) {
						return;
					}

					boolean shouldReport = SdkConfig.isSampled(appContext,
							samplingPlan.name());
					StatUtils.logDebug(TAG,
							"SamplingPlan:" + samplingPlan.name()
									+ ",shouldReport:" + shouldReport);
					if (!shouldReport)
						return;
					EventInfo event = new EventInfo(eventID, label,
							eventContent, eventType, du, appContext);
					// L9 events skip EventPoster: they are sent immediately, and only a failed
					// send stores them, at level L5.
					if (dataUploadLevel == DataUploadLevel.L9) {
						JSONObject json = DeviceInfoCollector
								.buildEventJson(event);
						if (!postJson(appContext, "event", json, null, 0)) {
							StatUtils.logDebug(TAG, "发送失败，加入本地缓存");
							EventStore.store(appContext, json, false,
									DataUploadLevel.L5);
						}
						return;
					}
					// Events of any other level are handed to EventPoster together with
					// workHandler.
					EventPoster.postEvent(workHandler, appContext, event,
							dataUploadLevel);
				} catch (Exception e) {
					// Failures become "dcsdk" error reports only when bit 2 of the feedback value
					// is set.
					if (StatUtils.isBitSet(SdkConfig.getFeedback(appContext), 2))
						onError(appContext, StatUtils.getStackTraceString(e),
								"dcsdk");
				}
			}
		};
		workHandler.post(task);
	}

	/**
	 * 当应用程序进入后台需要调用此方法
	 */
	public static void onPause(Context context) {
		// Without a preceding onResume, sessionStartTime is 0, so nothing is recorded.
		if (sessionStartTime <= 0) {
			Log.w("QHStatAgent", "start is 0");
			return;
		}
		// The session fields are copied before posting, so an onResume that runs before the task
		// cannot change the values this pause reports.
		final String _sid = sessionId;
		final long _start = sessionStartTime;
		final long _end = System.currentTimeMillis();
		final Context appContext = context.getApplicationContext();
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					// The session end is recorded before the activity duration and page record are
					// written.
					SessionTerminate.recordSessionEnd(appContext, _end);
					reportActivity(appContext, _sid, _start, _end);
				} catch (Exception e) {
					if (StatUtils.isBitSet(SdkConfig.getFeedback(appContext), 2))
						onError(appContext, StatUtils.getStackTraceString(e), "dcsdk");
				}
			}
		};
		timelyHandler.post(task);
	}

	/**
	 * Records end minus start as the activity duration; for example, start 1000 and end 4500 give
	 * 3500 ms. Then, if activity tracking is on, it reports a page record with a null label, named
	 * by the context name taken in onResume.
	 */
	private static void reportActivity(Context context, String sid, long start,
			long end) {
		if (!initialized)
			init(context);
		SessionTerminate.recordActivityDuration(context, sid, end - start);
		if (activityTrackEnabled) {
			reportPageActivity(context, sid, start, end, null);
		}
	}

	/**
	 * Builds the page record. With start 1000, end 4500, du 3500, sid "Main", no label, referer
	 * "Home" and depth 2, the result is start_millis 1000, end_millis 4500, duration 3500,
	 * activities "Main", referer "Home" and depths 2. A null label or referer leaves that key out,
	 * because org.json's put with a null value removes the key.
	 */
	private static JSONObject buildActivityJson(String sid, long start,
			long end, long du, String label, String prePage, long pageDepths) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("start_millis", start);
			jo.put("end_millis", end);
			jo.put("duration", du);
			jo.put("activities", sid);
			jo.put("label", label);
			jo.put("referer", prePage);
			JsonUtil.put(jo, "depths", pageDepths);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * 当应用程序进入前台时，必须调用该方法
	 */
	public static void onResume(Context context) {
		// The start time and session id are set on the caller thread, so an onPause on the same
		// thread reads them at once; the session check is queued on the timely thread.
		final Context appContext = context.getApplicationContext();
		try {
			sessionStartTime = System.currentTimeMillis();
			sessionId = StatUtils.getContextName(context);
			StatUtils.logDebug("Session", "onResume------->" + sessionId);
		} catch (Exception e) {
			if (QHStatAgent.isLoggingEnabled())
				e.printStackTrace();
		}
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					reportOnResume(appContext);
				} catch (Exception e) {
					if (StatUtils.isBitSet(SdkConfig.getFeedback(appContext), 2))
						onError(appContext, StatUtils.getStackTraceString(e), "dcsdk");
				}
			}
		};
		timelyHandler.post(task);
	}

	/**
	 * Client data is collected and reported only when SessionTerminate says this resume begins a
	 * new session.
	 */
	private static void reportOnResume(Context context) {
		init(context);
		final Boolean sessionStart = SessionTerminate.checkSessionStart(context);
		if (sessionStart)
			reportClientData(context, sessionStart);
	}

	/**
	 * The same key init reads with a literal, so both places address the same persisted flag.
	 */
	private static final String APP_ACTIVITY_DURATION_TRACK = "activityDurationTrack";

	/**
	 * 设置是否跟踪activity显示时长
	 *
	 * @param context
	 * @param active
	 */
	public static void openActivityDurationTrack(Context context,
			final boolean active) {
		QHStatAgent.init(context);
		// The in-memory flag changes at once; only the persisted copy waits for the work thread.
		activityTrackEnabled = active;
		final Context appContext = context.getApplicationContext();
		Runnable task = new Runnable() {
			@Override
			public void run() {
				KeyValueStore.put(appContext, APP_ACTIVITY_DURATION_TRACK,
						Boolean.valueOf(active));
			}
		};
		workHandler.post(task);
	}

	/**
	 * Only one page is tracked at a time: each onPageStart overwrites this name and pageStartTime.
	 */
	private static String pageStartName;

	/**
	 * 记录页面开始
	 *
	 * @param context
	 * @param pageName
	 */
	public static void onPageStart(Context context, String pageName) {
		if (!initialized)
			init(context);
		pageStartTime = System.currentTimeMillis();
		pageStartName = pageName;
		StatUtils.logDebug("Page", "Start:" + pageName + "," + pageStartTime);
	}

	/**
	 * 记录页面结束
	 *
	 * @param context
	 * @param pageName
	 */
	public static void onPageEnd(Context context, String pageName) {
		onPageEnd(context, pageName, null);
	}

	/**
	 * 记录页面结束
	 *
	 * @param context
	 * @param pageName
	 * @param lable
	 */
	public static void onPageEnd(Context context, String pageName, String lable) {
		// If pageName differs from the last started page, ignoring case, the last started page is
		// reported first and then pageName, both over the same interval. Example: onPageStart("A")
		// at 1000 and onPageEnd("B") at 3000 report A for 1000–3000 and then B for 1000–3000. A
		// matching name is reported once.
		long _end = System.currentTimeMillis();
		String _sid = pageStartName;
		long _start = pageStartTime;
		StatUtils.logDebug("Page", "End:" + pageName + "," + _end
				+ ",startId=" + _sid);
		if (!pageName.equalsIgnoreCase(_sid)) {
			// 先上报上一个，再上报当前的
			reportPageActivity(context.getApplicationContext(), _sid, _start,
					_end, lable);
		}
		reportPageActivity(context.getApplicationContext(), pageName, _start,
				_end, lable);
	}

	/**
	 * Preference keys for the referer chain and the page depth counter.
	 */
	private static class Keys {
		static final String PageDepths = "PageDepths";
		static final String Referer = "prePage";
	}

	/**
	 * Page records are queued on the work thread, so they are handled in call order.
	 */
	private static void reportPageActivity(final Context context,
			final String sid, final long start, final long end,
			final String label) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					if (!initialized)
						init(context);
					// The referer and depth are updated before the level and sampling checks, so a
					// page that is dropped still becomes the next referer and still counts toward
					// depth. First call: prePage is null and depth 1, then Referer=sid and
					// PageDepths=2 are stored.
					String prePage = PrefsUtils.getString(context,
							Keys.Referer, null);
					StatUtils.logDebug(TAG, "referer=" + prePage);
					PrefsUtils.putString(context, Keys.Referer, sid);
					StatUtils.logDebug(TAG, "setReferer=" + sid);
					long pageDepths = PrefsUtils.getLong(context, Keys.PageDepths, 1);
					StatUtils.logDebug(TAG, "pageDepths=" + pageDepths);
					PrefsUtils.putLong(context, Keys.PageDepths, pageDepths + 1);
					long du = end - start;

					ReportLevel level = SdkConfig.getLimitLevel(context);
					// Dropped unless level bit 11 is enabled and the "activity" sampling check
					// passes; the log line calls both checks a second time.
					if (!level.isEnabled(11)
							|| !SdkConfig.isSampled(context, "activity")) {
						StatUtils.logDebug(TAG, "ActivityFlag:"
								+ level.isEnabled(11) + ",shouldReport:"
								+ SdkConfig.isSampled(context, "activity"));
						return;
					}
					// Per-type level saved by setDataUploadLevel under "DataUploadLevelPage",
					// defaulting to L5. A stored name that is not a DataUploadLevel constant makes
					// valueOf throw, and the catch below handles it.
					String dataUploadLevel = PrefsUtils.getString(context,
							"DataUploadLevel" + DataType.Page.name(), "L5");

					JSONObject jo   = buildActivityJson(sid, start, end, du, label, prePage, pageDepths);
					StatUtils.logDebug(TAG, jo.toString());
					EventStore.store(
							context,
							SessionTerminate.currentSessionKey(context),
							jo,
							DataUploadLevel.valueOf(dataUploadLevel));
					// In debug mode with a network, a forced upload follows each stored page
					// record.
					if (isDebugMode(context)) {
						if (StatUtils.isNetworkAvailable(context)) {
							StatUtils.logDebug("activityInfo", jo.toString());
							StatUtils.startReporting(context, true);
						}
					}
				} catch (Exception e) {
					if (StatUtils.isBitSet(SdkConfig.getFeedback(context), 2))
						onError(context, StatUtils.getStackTraceString(e), "dcsdk");
				}
			}
		};
		workHandler.post(task);
	}

	/**
	 * 设置默认上报策略,仅接受0和1
	 *
	 * @param context
	 * @param type
	 */
	@SuppressLint("InlinedApi")
	public static void setDefaultReportPolicy(Context context, int type) {
		// Only 0 and 1 are accepted; any other value returns before anything changes.
		QHStatAgent.init(context);
		final Context appContext = context.getApplicationContext();
		StatUtils.logDebug("reportType", type + "");
		switch (type) {
		case 0:
			break;
		case 1:
			break;
		default:
			return;
		}
		// Moving from policy 0 to 1 starts reporting, and moving from 1 to 0 stops the network
		// service. Setting the current value again changes neither; in every accepted case the new
		// value is then persisted.
		if (type == 1
				&& StatUtils.getReportPolicy(appContext) == 0) {
			StatUtils.startReporting(appContext, false);
		} else if (type == 0
				&& StatUtils.getReportPolicy(appContext) == 1) {
			StatUtils.stopNetworkService(appContext);
		}
		KeyValueStore.put("QH_SDK_ReportPolicy", appContext,
				"local_report_policy", Long.valueOf(type));
	}

	/**
	 * 设置地理位置信息
	 *
	 * @param longi
	 *            : 地理位置信息经度
	 * @param lati
	 *            : 地理位置信息纬度
	 */
	private static String longitude;
	/**
	 * Coordinates saved by setLocation as strings. When both are set they are reported instead of
	 * the location from StatUtils.getLocation.
	 */
	private static String latitude;

	public static void setLocation(double longi, double lati) {
		longitude = String.valueOf(longi);
		latitude = String.valueOf(lati);
	}

	/**
	 * The plan's name is the key passed to SdkConfig.isSampled.
	 */
	public enum SamplingPlan {
		A, B;
	}

	/**
	 * L5 is the default everywhere; L9 makes dispatchEvent send the event at once instead of using
	 * EventPoster.
	 */
	public enum DataUploadLevel {
		L1, L5, L9;
	}

	/**
	 * Stored under "DataUploadLevel" plus the type name, such as "DataUploadLevelPage", which
	 * reportPageActivity reads.
	 */
	public static void setDataUploadLevel(Context context, DataType type,
			DataUploadLevel value) {
		PrefsUtils.putString(context, "DataUploadLevel" + type.name(),
				value.name());
	}

	public enum DataType {
		Page;
	}

	/**
	 * Client data is stored with 3 for a new session and 0 otherwise. With a network, reporting
	 * starts at once, forced when this is a new session. Without one, the upload is marked failed,
	 * so the network listener forces it when connectivity returns.
	 */
	private static void reportClientData(Context context, Boolean sessionStart) {
		JSONObject data = null;
		data = getClientDataJSONObject(context, false);
		StatUtils.logDebug("QHStatAgent", data.toString());
		EventStore.store(context, data, (sessionStart ? 3L : 0L),
				DataUploadLevel.L5);
		if (StatUtils.isNetworkAvailable(context)) {
			StatUtils.startReporting(context, sessionStart);
		} else {
			StatUtils.logDebug("clientData", data.toString());
			setUploadFailed(true);
		}
	}

	/**
	 * 收集设备及应用信息
	 *
	 * @param context
	 * @param ignoreLimit 为true时忽略上报级别的限制
	 * @return
	 */
	public static JSONObject getClientDataJSONObject(Context context,
			boolean ignoreLimit) {
		// The system services and display metrics are read before the try block, so failures there
		// reach the caller instead of the catch below.
		final Context appContext = context.getApplicationContext();
		TelephonyManager tm = ((TelephonyManager) appContext
				.getSystemService(Context.TELEPHONY_SERVICE));
		WifiManager wifiManager = (WifiManager) appContext
				.getSystemService(Context.WIFI_SERVICE);
		WindowManager windowManager = (WindowManager) appContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);

		JSONObject data = new JSONObject();
		try {
			String lastVersion = KeyValueStore.getString(appContext,
					"LastVersion", null);
			String versionName = StatUtils.getVersionName(appContext);

			// A null level is recorded as "limit":"isnull".
			ReportLevel level = SdkConfig.getLimitLevel(appContext);

			if (level == null) {
				JsonUtil.put(data, "limit", "isnull");
			}

			// The device id falls back to an empty string; the SIM operator stays empty only if
			// getting it throws.
			String deviceId = "";
			String simOperator = "";
			try {
				// deviceId stays empty when there is no TelephonyManager, the id is null, or the call
				// throws.
				deviceId = tm == null ? "" : tm.getDeviceId() == null ? "" : tm
						.getDeviceId();
			} catch (Exception ex) {
			}

			try {
				simOperator = tm == null ? null : tm.getSimOperator();
			} catch (Exception ex) {
			}
			// Each optional field is added only if its level bit is enabled or ignoreLimit is
			// true. Version code, SDK version, ids, screen size, session counts, time, app,
			// network, channel, package and key are added whatever the level.
			if (level.isEnabled(0) || ignoreLimit)
				JsonUtil.put(data, "mo", Build.MODEL);
			JsonUtil.put(data, "vc", Integer.valueOf(StatUtils.getVersionCode(appContext)));
			if (level.isEnabled(7) || ignoreLimit) {
				try {
					JsonUtil.put(data, "ma", wifiManager.getConnectionInfo().getMacAddress());
				} catch (Exception ex) {

				}
			}
			JsonUtil.put(data, "sv", sdkVersion);
			// "tt" is NetworkManager's send count and "ti" a fresh id from StatUtils.generateId.
			data.put("tt", NetworkManager.getSendCount(appContext));
			data.put("ti", StatUtils.generateId());
			data.put("os", "android");
			data.put("sc", dm.widthPixels + "x" + dm.heightPixels);
			data.put("ov", StatUtils.getOsVersion(appContext));
			if (level.isEnabled(9) || ignoreLimit)
				data.put("im", deviceId);
			// "m1" is StatUtils.toHash of the device id and is added even when bit 9 leaves the
			// raw "im" out.
			data.put("m1", StatUtils.toHash(deviceId));
			if (level.isEnabled(13) || ignoreLimit)
				data.put("cp", StatUtils.getCpuInfo());
			data.put("m2", StatUtils.getM2(appContext, deviceId));
			data.put("sn", 0);
			// Totals of sessions overall ("ls") and today ("ts") from preferences, 0 when absent.
			data.put("ls", PrefsUtils.getLong(appContext, "TotalSession", 0));
			data.put("ts", PrefsUtils.getLong(appContext, "TodaySession", 0));
			data.put("vn", versionName);
			if (level.isEnabled(3) || ignoreLimit)
				data.put("bo", Build.BOARD);
			data.put("ct", System.currentTimeMillis());

			if (level.isEnabled(1) || ignoreLimit)
				data.put("op", StatUtils.getOperatorName(simOperator));
			if (level.isEnabled(2) || ignoreLimit)
				data.put("co", Locale.getDefault().getCountry());
			data.put("n", StatUtils.getAppName(appContext));

			data.put("ne", StatUtils.getNetworkTypeName(appContext));
			if (level.isEnabled(5) || ignoreLimit)
				data.put("mf", Build.MANUFACTURER);
			data.put("lv", lastVersion);
			if (level.isEnabled(4) || ignoreLimit)
				data.put("br", Build.BRAND);
			if (level.isEnabled(10) || ignoreLimit)
				data.put("la", Locale.getDefault().getLanguage());
			data.put("ch", StatUtils.getChannel(appContext));
			data.put("pa", appContext.getPackageName());
			data.put("k", StatUtils.getAppKey(appContext));
			if (level.isEnabled(8) || ignoreLimit)
				data.put("tag", PrefsUtils.getString(appContext, "tag", null));
			if (level.isEnabled(6) || ignoreLimit)
				data.put("u", PrefsUtils.getString(appContext, "uid", null));

			// The location block is entered if either bit 14 or 15 is on, and each coordinate then
			// checks its own bit. Manual coordinates from setLocation take precedence over
			// StatUtils.getLocation, which is told whether to use a cached location.
			if (level.isEnabled(14)
					|| level.isEnabled(15) || ignoreLimit) {
				if (longitude != null && latitude != null) {
					if (level.isEnabled(15) || ignoreLimit)
						data.put("lt", latitude);
					if (level.isEnabled(14) || ignoreLimit)
						data.put("lo", longitude);
				} else {

					LocationInfo locationInfo = StatUtils.getLocation(
							appContext, useCachedLocation);
					if (level.isEnabled(15) || ignoreLimit)
						data.put("lt", locationInfo.latitude);
					if (level.isEnabled(14) || ignoreLimit)
						data.put("lo", locationInfo.longitude);
				}
			}

			JsonUtil.put(data, "tz", SdkConfig.getTimeZoneOffset());
			JsonUtil.put(data, "p", "ac");
			// The session flag is added only when bit 1 of the feedback value is set.
			if (StatUtils.isBitSet(SdkConfig.getFeedback(appContext), 1)) {
				JsonUtil.put(data, "sf",
						SdkConfig.getSessionFlag(appContext));
			}

		} catch (Exception e) {
			// On failure, the fields put so far are still returned; the error is reported as
			// "dcsdk" only when bit 2 of the feedback value is set.
			if (StatUtils.isBitSet(SdkConfig.getFeedback(appContext), 2)) {
				onError(appContext, StatUtils.getStackTraceString(e), "dcsdk");
			}
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Gives the WebView the client wrapped in ChromeClientProxy, so the page's prompts "event" and
	 * "ekv" are recorded as events; other callbacks reach client.
	 */
	public static void setWebChromeClient(WebView webView, WebChromeClient client) {
		webView.setWebChromeClient(new ChromeClientProxy(client, webView.getContext()));
	}

	/**
	 * Starts the network service with the flag true, whatever the report policy or schedule.
	 */
	public static void upload(Context context) {
		StatUtils.startNetworkService(context, true);
	}

	/**
	 * 是否启用调试模式
	 *
	 * @param context
	 * @return
	 */
	public static boolean isDebugMode(Context context) {
		// Debug mode is the preference "debugMode" holding 1; it makes stored records upload at
		// once and makes survivalFeedback start SurvivalService on every network event.
		return PrefsUtils.getLong(context, "debugMode", 0) == 1;
	}

	/**
	 * 开启调试模式
	 *
	 * @param context
	 * @param open
	 */
	public static void setDebugMode(Context context, boolean open) {
		PrefsUtils.putLong(context, "debugMode", (open ? 1 : 0));
	}

	/**
	 * 测试版本的标志
	 *
	 * @param context
	 * @return
	 */
	public static boolean isBetaVersion(Context context) {
		// The beta flag is stored as 1 or 0 under "betaVersion".
		return PrefsUtils.getLong(context, "betaVersion", 0) == 1;
	}

	/**
	 * 测试版本标志
	 *
	 * @param context
	 * @param beta
	 */
	public static void setBetaVersion(Context context, boolean beta) {
		PrefsUtils.putLong(context, "betaVersion", (beta ? 1 : 0));
	}

	/**
	 * 是否开启后台上报功能
	 *
	 * @param context
	 * @param enable
	 */
	public static void setEnableBackgroundUpload(Context context, boolean enable) {
		// Stored as 1 or 0 under "enableBackgroundUpload".
		PrefsUtils.putLong(context, "enableBackgroundUpload", (enable ? 1 : 0));
	}

	/**
	 * 是否打印异常日志
	 *
	 * @param enable
	 */
	public static void setLoggingEnabled(boolean enable) {
		loggingEnabled = enable;
	}

	public static boolean isLoggingEnabled() {
		return loggingEnabled;
	}

	/**
	 * Makes survivalFeedback register its listener once per process.
	 */
	private static boolean checkSurvivalFeedback = false;

	private static boolean isSurvivalSent(Context context) {
		// True once a SurvivalSendDate record exists.
		return DateRecord.hasDate(context, DateRecord.ThrottleKey.SurvivalSendDate.name());
	}

	private static boolean isSurvivalTimeReached(Context context) {
		// True when the SurvivalSendTime record is older than the interval set by
		// setSurvivalTimeInterval.
		return DateRecord.isIntervalElapsed(context,
				DateRecord.ThrottleKey.SurvivalSendTime.name(),
				SdkConfig.getSurvivalInterval(context));
	}

	/**
	 * 注册网络监听，按需启动SurvivalService
	 */
	public static void survivalFeedback(Context context) {
		// On connectivity changes and screen-on, the registered listener decides whether to start
		// SurvivalService; the network's availability is logged but not checked.
		final Context appContext = context.getApplicationContext();
		StatUtils.logDebug("survivalFeedback", "registed="
				+ checkSurvivalFeedback);
		if (!checkSurvivalFeedback) {
			NetworkMonitor.register(appContext, new NetworkMonitor.NetworkListener() {

				@Override
				public void onConnectivityChanged(boolean networkIsAvailable,
						int networkClass) {
					StatUtils.logDebug("survivalFeedback",
							"onConnectivityChanged:networkIsAvailable="
									+ networkIsAvailable + ",networkClass="
									+ networkClass);
					handleNetworkState(networkIsAvailable, networkClass);
				}

				@Override
				public void onScreenOn(boolean networkIsAvailable,
						int networkClass) {
					StatUtils.logDebug("survivalFeedback",
							"onScreenOn:networkIsAvailable="
									+ networkIsAvailable + ",networkClass="
									+ networkClass);
					handleNetworkState(networkIsAvailable, networkClass);
				}

				private void handleNetworkState(boolean networkIsAvailable,
						int networkClass) {
					StatUtils.logDebug("survivalFeedback", "当前网络名称："
							+ networkClass + ",networkIsAvailable:"
							+ networkIsAvailable);
					try {
						// Debug mode starts the service every time. A networkClass of -101 starts
						// it when no survival send is recorded. Any other class also needs the
						// survival interval to have elapsed.
						if (isDebugMode(appContext)) {
							StatUtils.logDebug("survivalFeedback",
									"当前开启了调试模式");
							QHStatAgent.startSurvivalService(appContext);
						} else if (networkClass == -101) {
							if (!isSurvivalSent(appContext)) {
								QHStatAgent.startSurvivalService(appContext);
							}
						} else {
							if (isSurvivalTimeReached(appContext)
									&& !isSurvivalSent(appContext)) {
								QHStatAgent.startSurvivalService(appContext);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onScreenOff(boolean networkIsAvailable,
						int networkClass) {

				}
			});
			// Set after registration, so later calls only log and return.
			checkSurvivalFeedback = true;
		}

    }

	// 抛出受检异常而不声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and has no effect at run time, so the original Throwable,
		// even a checked one, leaves a caller that declares no throws.
		throw (T) thrown;
	}

}
