package com.qihoo.sdk.report.common;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.config.ReportLevel;

import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;

/**
 * Static holder for the SDK's settings. Most setters write both a static field and the persistent
 * store. Most context getters read the store and use the field only as the default when nothing is
 * stored.
 */
public class SdkConfig {

    public static int callCount = 0;

    /**
     * 获得M2
     *
     * @param context 上下文
     * @return 获得M2
     */
    public static String getM2(Context context) {
        // Stored under key "M2" in the "QH_SDK_M2" prefs group; returns "" until setM2 has run.
        return PrefsUtils.getString("QH_SDK_M2", context, "M2", "");
    }

    /**
     * 设置M2
     *
     * @param context 上下文
     * @param m2      M2
     */
    public static void setM2(Context context, String m2) {
        PrefsUtils.putString("QH_SDK_M2", context, "M2", m2);
        StatUtils.logDebug("GlobalConfig", "SetM2=" + m2);
    }

    private static String packageNameB64 = "";

    /**
     * 获取Base64格式的包名
     *
     * @param context 上下文
     * @return Base64格式的包名
     */
    protected static String getPackageNameBase64(Context context) {
        // An empty string marks "not computed yet". The value is built once per process from the
        // first context passed; later contexts are ignored.
        if (packageNameB64.length() == 0) {
            // NO_WRAP keeps the encoding on one line, because the result is appended straight onto
            // a path to form a file name.
            packageNameB64 = new String(android.util.Base64.encode(context
                    .getPackageName().getBytes(), android.util.Base64.NO_WRAP));
        }
        return packageNameB64;
    }

    private static String keyPrefix = "";
    private static String storagePath = "";

    /**
     * 获取当前应用的存储路径
     *
     * @param context 上下文
     * @return 当前应用存储路径
     */
    protected static String getStoragePath(Context context) {
        // Computed once per process; callers append file names directly to this string.
        if (storagePath.length() == 0) {
            storagePath = FileUtils.getBaseDir(context);
        }
        return storagePath;
    }

    /**
     * 获取次数
     *
     * @param context 上下文
     * @return 所保存的次数
     */
    public static long getTimes(Context context) {
        // The default 1 also stands for "nothing stored". A value of exactly 1 in prefs therefore
        // also triggers the file lookup below.
        long times = PrefsUtils.getLong(context, "ttimes", 1);

        if (times == 1) {
            // The file copy is named by the Base64 package name under the storage root and holds
            // the count as decimal text.
            String text = FileUtils.readFile(getStoragePath(context)
                    + getPackageNameBase64(context));
            if (text != null && text.length() > 0) {
                try {
                    times = Long.parseLong(text);
                } catch (Exception ex) {
                    // Unparseable file contents count as 1.
                    return 1;
                }
            }
        }

        return times;
    }

    /**
     * 设置次数
     *
     * @param context 上下文
     * @param times   次数
     */
    public static void setTimes(Context context, long times) {
        // Writes the same value to both places getTimes reads, keeping the prefs copy and the file
        // copy in step.
        PrefsUtils.putLong(context, "ttimes", times);
        FileUtils.writeText(
                getStoragePath(context) + getPackageNameBase64(context), times
                        + "");
    }

    public final static Object LOCK = new Object();
    /**
     * Milliseconds: 30000 is 30 seconds.
     */
    private static long continueSessionMillis = 30000;
    public static String plogUrl = "http://p.stats.example/pstat/plog.php";
    public static String updateUrl = "http://p.stats.example/update/update.php";
    public static String functionUrl = "http://f.stats.example/msl/sdk/function.gif";
    public static String updateGifUrl = "http://f.stats.example/update/update.gif";
    public static String akUrl = "http://sdk.stats.example/ak/";
    public static String persistenceDir = "360/sdk/persistence/";
    private static long packageMaxSize = 5120;

    private static long reportProtocol = 21;
    private static long feedback = 0;
    private static long maxExceptionCount = 100;

    private static long reportTimerMaxTime = 30;

    private static long maxBackupSize = 2097152;
    private static long minStorageSize = 52428800;
    private static long timeIntervalConfig = 24;

    private static HashMap cache = new HashMap();

    /**
     * 加载上传次数
     *
     * @param context 上下文
     */
    private static void loadUploadTimes(Context context) {
        try {
            // Keys are a network prefix plus an upload level name. The defaults are seconds: 86400
            // is 24 hours, 600 is 10 minutes, 300 is 5 minutes, 180 is 3 minutes, 30 is 30
            // seconds.
            cache.put("G2L1", KeyValueStore.getValue("QH_SDK_TIMES", context, "G2L1", 86400L));
            cache.put("G3L1", KeyValueStore.getValue("QH_SDK_TIMES", context, "G3L1", 86400L));
            cache.put("G4L1", KeyValueStore.getValue("QH_SDK_TIMES", context, "G4L1", 86400L));
            cache.put("WL1", KeyValueStore.getValue("QH_SDK_TIMES", context, "WL1", 86400L));
            cache.put("G2L5", KeyValueStore.getValue("QH_SDK_TIMES", context, "G2L5", 600L));
            cache.put("G3L5", KeyValueStore.getValue("QH_SDK_TIMES", context, "G3L5", 300L));
            cache.put("G4L5", KeyValueStore.getValue("QH_SDK_TIMES", context, "G4L5", 180L));
            cache.put("WL5", KeyValueStore.getValue("QH_SDK_TIMES", context, "WL5", 30L));
        } catch (Exception e1) {
            //仅在反馈标志的对应位置位时上报错误
            if (StatUtils.isBitSet(SdkConfig.getFeedback(context), 2)){
                // Reads the in-memory feedback flags, so refresh loads Feedback before calling
                // this method.
                QHStatAgent.onError(context, StatUtils.getStackTraceString(e1), "dcsdk");
            }
            e1.printStackTrace();
        }
    }

    private static long timeIntervalBg = 28800;

    private static long reportToSleepTimes = 1;

    private static long limitItems = 204151L;

    private static ReportLevel limitLevel = new ReportLevel(limitItems);

    /**
     * 判断是否被采样
     *
     * @param context 上下文
     * @param key     key
     * @return 是否需要采集
     */
    public static boolean isSampled(Context context, String key) {
        // No stored result defaults to -1, the winning value. So a key is sampled until
        // updateSampling stores -2 for it.
        long samplingResult = KeyValueStore.getValue(context, "SamplingResult_" + key, -1l);
        if (samplingResult == -1l) {
            return true;
        }
        return false;
    }

    /**
     * 按照服务器返回的采样比例结果更新本地抽签记录
     *
     * @param context   上下文
     * @param key       采样的key
     * @param intPerent 采样比例
     */
    public static void updateSampling(Context context, String key, long intPerent) {
        //获取上次采样比例
        long lastPerent = KeyValueStore.getValue(context, "Sampling_" + key, -1l);
        // The draw is redone only when the percentage changes. Resending the same percentage keeps
        // the earlier result.
        if (intPerent != lastPerent) {
            StatUtils.logDebug("GlobalConfig", key + "\u7684\u91c7\u6837\u6bd4\u4f8b\u8bbe\u7f6e\u4e3a\uff1a" + intPerent);
            //更新最新数值
            KeyValueStore.putValue(context, "Sampling_" + key, intPerent);
            // A percentage of zero or below always excludes the key.
            if (intPerent <= 0) {
                KeyValueStore.putValue(context, "SamplingResult_" + key, -2l);
            } else {
                // nextInt(100) gives 0..99, so a percentage p wins with chance p/100. For example,
                // 30 wins on draws 0..29, and any p of 100 or more always wins.
                int sampling = new Random().nextInt(100);
                StatUtils.logDebug("GlobalConfig", key + "\u7684\u91c7\u6837\u62bd\u7b7e\u503c\u4e3a\uff1a" + sampling);
                //更新采样结果
                if (sampling < intPerent) {
                    KeyValueStore.putValue(context, "SamplingResult_" + key, -1l);//-1代表抽签成功
                } else {
                    KeyValueStore.putValue(context, "SamplingResult_" + key, -2l);
                }
            }

        }

    }

    private static long getCachedTimes(String key, long defaultTime) {
        // The cached value is only the fallback default; a value in the "QH_SDK_TIMES" store still
        // wins.
        if (cache.containsKey(key)) {
            return (Long) cache.get(key);
        } else {
            return defaultTime;
        }
    }

    /**
     * 获取G2次数
     *
     * @param context 上下文
     * @param level   DataUploadLevel
     * @return G2次数
     */
    public static long getG2Times(Context context, QHStatAgent.DataUploadLevel level) {
        // For a level named L5 the key is "G2L5", the same key loadUploadTimes fills. 600 is used
        // only when neither the store nor the cache has the key.
        String key = "G2" + level.name();
        return KeyValueStore.getValue("QH_SDK_TIMES", context, key, getCachedTimes(key, 600));
    }

    /**
     * 设置G2次数
     *
     * @param context    上下文
     * @param autoUpload 时间秒为单位
     * @param level      DataUploadLevel
     */
    public static void setG2Times(Context context, long autoUpload, QHStatAgent.DataUploadLevel level) {
        String key = "G2" + level.name();
        // Updates the cache as well as the store, so the fallback for later reads matches the new
        // value.
        cache.put(key, autoUpload);
        KeyValueStore.putValue("QH_SDK_TIMES", context, key, autoUpload);
    }

    /**
     * 获取G3次数
     *
     * @param context 上下文
     * @param level   DataUploadLevel
     * @return G3次数
     */
    public static long getG3Times(Context context, QHStatAgent.DataUploadLevel level) {
        String key = "G3" + level.name();
        return KeyValueStore.getValue("QH_SDK_TIMES", context, key, getCachedTimes(key, 300));
    }

    /**
     * 设置G3次数
     *
     * @param context    上下文
     * @param autoUpload 时间秒为单位
     * @param level      DataUploadLevel
     */
    public static void setG3Times(Context context, long autoUpload, QHStatAgent.DataUploadLevel level) {
        String key = "G3" + level.name();
        cache.put(key, autoUpload);
        KeyValueStore.putValue("QH_SDK_TIMES", context, key, autoUpload);
    }

    /**
     * 获取G4次数
     *
     * @param context 上下文
     * @param level   DataUploadLevel
     * @return G4次数
     */
    public static long getG4Times(Context context, QHStatAgent.DataUploadLevel level) {
        String key = "G4" + level.name();
        return KeyValueStore.getValue("QH_SDK_TIMES", context, key, getCachedTimes(key, 180));
    }

    /**
     * 设置G4次数
     *
     * @param context    上下文
     * @param autoUpload 时间秒为单位
     * @param level      DataUploadLevel
     */
    public static void setG4Times(Context context, long autoUpload, QHStatAgent.DataUploadLevel level) {
        String key = "G4" + level.name();
        cache.put(key, autoUpload);
        KeyValueStore.putValue("QH_SDK_TIMES", context, key, autoUpload);
    }

    /**
     * 获取WIFI次数
     *
     * @param context 上下文
     * @param level   DataUploadLevel
     * @return WIFI次数
     */
    public static long getWTimes(Context context, QHStatAgent.DataUploadLevel level) {
        String key = "W" + level.name();
        return KeyValueStore.getValue("QH_SDK_TIMES", context, key, getCachedTimes(key, 30));
    }

    /**
     * 设置WIFI次数
     *
     * @param context    上下文
     * @param autoUpload 时间秒为单位
     * @param level      DataUploadLevel
     */
    public static void setWTimes(Context context, long autoUpload, QHStatAgent.DataUploadLevel level) {
        String key = "W" + level.name();
        cache.put(key, autoUpload);
        KeyValueStore.putValue("QH_SDK_TIMES", context, key, autoUpload);
    }

    /**
     * 获取后台时间间隔
     *
     * @param context 上下文
     * @return 后台时间间隔
     */
    public static long getTimeIntervalBg(Context context) {
        // The stored value wins. The field is only the default, which setTimeIntervalBg also
        // updates.
        return KeyValueStore.getValue(context, "timeInterval_BG",
                timeIntervalBg);
    }

    /**
     * 设置后台时间间隔
     *
     * @param context      上下文
     * @param timeInterval 时间间隔
     */
    public static void setTimeIntervalBg(Context context, long timeInterval) {
        timeIntervalBg = timeInterval;
        KeyValueStore.putValue(context, "timeInterval_BG", timeInterval);
    }

    /**
     * 获取配置时间间隔
     *
     * @param context 上下文
     * @return 配置时间间隔
     */
    public static long getTimeIntervalConfig(Context context) {
        return KeyValueStore.getValue(context,
                "timeInterval_Config", timeIntervalConfig);
    }

    /**
     * 设置配置时间间隔
     *
     * @param context      上下文
     * @param timeInterval 时间间隔
     */
    public static void setTimeIntervalConfig(Context context, long timeInterval) {
        timeIntervalConfig = timeInterval;
        KeyValueStore.putValue(context, "timeInterval_Config", timeInterval);
    }

    /**
     * Get the times of ReportToSleep
     *
     * @param context context of App
     * @return the times of ReportToSleep
     */
    public static long getReportToSleepTimes(Context context) {
        // Read through KeyValueStore; the field is only the default.
        return KeyValueStore.getValue(context, "reportToSleepTimes", reportToSleepTimes);
    }

    /**
     * Set the times of ReportToSleep
     *
     * @param context context of App
     * @param times   the times of ReportToSleep
     */
    public static void setReportToSleepTimes(Context context, long times) {
        reportToSleepTimes = times;
        KeyValueStore.putValue(context, "reportToSleepTimes", reportToSleepTimes);
    }

    /**
     * Get the continue session interval in millis.
     *
     * @param context context of App
     * @return the continue session interval in millis.
     */
    public static long getContinueSessionMillis(Context context) {
        return KeyValueStore.getValue(context, "ContinueSessionMillis", continueSessionMillis);
    }

    /**
     * 设置session值
     *
     * @param context context of App
     * @param millis  session值
     */
    public static void setContinueSessionMillis(Context context, long millis) {
        continueSessionMillis = millis;
        // The value is in milliseconds, matching getContinueSessionMillis.
        KeyValueStore.putValue(context, "ContinueSessionMillis", continueSessionMillis);
    }

    /**
     * Get the max pacakge size.
     *
     * @param context context of App
     * @return the max package size.
     */
    public static long getPackageMaxSize(Context context) {
        return KeyValueStore.getValue(context, "PackageMaxSize", packageMaxSize);
    }

    /**
     * Get the max package size.
     *
     * @return the max package size.
     */
    public static long getPackageMaxSize() {
        // Returns the in-memory value without reading the store; it matches the store only after
        // refresh or setPackageMaxSize.
        return packageMaxSize;
    }

    /**
     * 设置最大打包size
     *
     * @param context     context of App
     * @param packageSize 打包size
     */
    public static void setPackageMaxSize(Context context, long packageSize) {
        packageMaxSize = packageSize;
        KeyValueStore.putValue(context, "PackageMaxSize", packageMaxSize);
    }

    /**
     * Get the backup size.
     *
     * @param context context of App
     * @return the backup size.
     */
    public static long getMaxBackupSize(Context context) {
        return KeyValueStore.getValue(context, "MaxBackupSize", maxBackupSize);
    }

    /**
     * Get the backup size.
     *
     * @return the backup size.
     */
    public static long getMaxBackupSize() {
        // In-memory value; synced from the store by refresh.
        return maxBackupSize;
    }

    /**
     * 设置最大备份size
     *
     * @param context    context of App
     * @param backupSize backup size
     */
    public static void setMaxBackupSize(Context context, long backupSize) {
        maxBackupSize = backupSize;
        KeyValueStore.putValue(context, "MaxBackupSize", maxBackupSize);
    }

    /**
     * Get the min storage size.
     *
     * @param context context of App
     * @return the min storage size.
     */
    public static long getMinStorageSize(Context context) {
        return KeyValueStore.getValue(context, "MinStorageSize", minStorageSize);
    }

    /**
     * Get the min storage size.
     *
     * @return the min storage size.
     */
    public static long getMinStorageSize() {
        // In-memory value; synced from the store by refresh.
        return minStorageSize;
    }

    /**
     * 设置最小的存储size
     *
     * @param context     context of App
     * @param storageSize storage size
     */
    public static void setMinStorageSize(Context context, long storageSize) {
        minStorageSize = storageSize;
        KeyValueStore.putValue(context, "MinStorageSize", minStorageSize);
    }

    /**
     * Get the available reporting protocol.
     *
     * @param context context of App
     * @return the available reporting protocol.
     */
    public static long getReportProtocol(Context context) {
        // The key must keep this exact spelling to find values already stored under it.
        return KeyValueStore.getValue(context, "ReportPortocol", reportProtocol);
    }

    /**
     * 设置上报协议
     *
     * @param context  context of App
     * @param protocol 协议
     */
    public static void setReportProtocol(Context context, long protocol) {
        reportProtocol = protocol;
        KeyValueStore.putValue(context, "ReportPortocol", reportProtocol);
    }

    /**
     * Get the feedback.
     *
     * @param context context of App
     * @return the feedback.
     */
    public static long getFeedback(Context context) {
        // Returns only the in-memory flags; the stored copy is read back in refresh. The context
        // is not used.
        return feedback;
    }

    /**
     * Set the feedback.把最新设置的feedback同步到 KeyValueStore 里
     *
     * @param context  context of App
     * @param feedback feedback of server
     */
    public static void setFeedback(Context context, long feedback) {
        SdkConfig.feedback = feedback;
        KeyValueStore.putValue(context, "Feedback", SdkConfig.feedback);
    }

    /**
     * 获取最大异常次数
     *
     * @param context 上下文
     * @return 最大异常次数
     */
    public static long getMaxExceptionCount(Context context) {
        return PrefsUtils.getLong(
                context, "MaxExceptionCount", maxExceptionCount);
    }

    /**
     * 设置最大异常数值
     *
     * @param context context of App
     * @param Max     最大异常值
     */
    public static void setMaxExceptionCount(Context context, long Max) {
        maxExceptionCount = Max;
        KeyValueStore.putValue(context, "MaxExceptionCount", maxExceptionCount);
    }

    /**
     * 获取定时上报间隔
     *
     * @param context context of App
     * @return 定时上报间隔
     */
    public static long getReportTimerMaxTime(Context context) {
        return PrefsUtils.getLong(
                context, "ReportTimerMaxTime", reportTimerMaxTime);
    }

    /**
     * 设置定时上报值
     *
     * @param context context of App
     * @param Max     上报时间
     */
    public static void setReportTimerMaxTime(Context context, long Max) {
        reportTimerMaxTime = Max;
        KeyValueStore.putValue(context, "ReportTimerMaxTime", reportTimerMaxTime);
    }

    /**
     * 获取记录限制
     *
     * @param context context of App
     * @return 记录限制
     */
    public static ReportLevel getLimitLevel(Context context) {
        long level = KeyValueStore.getValue(context, "LimitItems",
                limitItems);
        // Builds a new ReportLevel from the stored value on every call.
        return new ReportLevel(level);
    }

    /**
     * 设置记录限制
     *
     * @param context    context of App
     * @param limitLevel 	限制记录
     */
    public static void setLimitItems(Context context, long limitLevel) {
        limitItems = limitLevel;
        SdkConfig.limitLevel = new ReportLevel(limitItems);
        KeyValueStore.putValue(context, "LimitItems", limitItems);
        StatUtils.logDebug("GlobalConfig", "LimitItems:" + limitItems);
    }

    /**
     * Set the cached object.
     *
     * @param context context of App
     * @param key     the key of cached object.
     * @param value   the value in seconds.
     */
    public static void setCachedTimes(Context context, String key, long value) {
        // Writes to the same cache and "QH_SDK_TIMES" store as the per-network setters. Any key
        // accepted there can be set here directly.
        cache.put(key, value);
        KeyValueStore.putValue("QH_SDK_TIMES", context, key, value);
        StatUtils.logDebug("GlobalConfig", key + ":" + value);
    }

    /**
     * 获取设备Id
     *
     * @param context 上下文
     * @return 设备Id
     */
    public static String getDeviceId(Context context) {

        try {
            String path = getStoragePath(context);
            path += "dcsdid.dat";
            String deviceId = FileUtils.readFile(path);

            if (deviceId == null || deviceId.length() == 0) {
                // Created only when the file is missing or empty: 32 hex characters, a UUID
                // without hyphens. It stays stable only as long as dcsdid.dat survives.
                deviceId = java.util.UUID.randomUUID().toString()
                        .replace("-", "");
                FileUtils.writeText(path, deviceId);
            }

            return deviceId;
        } catch (Exception ex) {
            // Any failure yields "", and nothing is written in that case.
            return "";
        }
    }

    /**
     * Hours east of UTC from the raw offset, so daylight saving is not included. For example,
     * 28800000 ms gives 8.0 and 19800000 ms gives 5.5.
     */
    public static float getTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getRawOffset() / 60.0f / 60.0f / 1000.0f;
    }

    /**
     * SDK-internal ("dcsdk") error reports stored so far in this process.
     */
    public static int sdkErrorCount = 0;

    private static long survivalInterval = 86400;

    /**
     * Seconds after the last survival send before the next one is due.
     */
    public static long getSurvivalInterval(Context context) {
        return KeyValueStore.getValue(context, "SurvivalInterval", survivalInterval);
    }

    public static void setSurvivalInterval(Context context, long interval) {
        survivalInterval = interval;
        KeyValueStore.putValue(context, "SurvivalInterval", interval);
    }

    /**
     * The session flag of the client header: the current session's key.
     */
    public static String getSessionFlag(Context context) {
        return SessionTerminate.currentSessionKey(context);
    }

    /**
     * Global application context.
     */
    private static Context appContext;

    /**
     * Get application context.
     *
     * @return application context
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * refresh some config from storage
     *
     * @param context context of App
     */
    public static void refresh(Context context) {
        // The "?" check makes the app key be appended only once, even if refresh runs repeatedly.
        if (!updateUrl.contains("?")) {
            updateUrl += "?p=" + StatUtils.getAppKey(context);
        }

        if (!updateGifUrl.contains("?")) {
            updateGifUrl += "?p=" + StatUtils.getAppKey(context);
        }

        // Copies stored values into the fields read by the context-free getters.
        minStorageSize = getMinStorageSize(context);
        maxBackupSize = getMaxBackupSize(context);
        packageMaxSize = getPackageMaxSize(context);
        // Feedback must be loaded before loadUploadTimes, whose error path checks its bits.
        feedback = KeyValueStore.getValue(context, "Feedback", feedback);
        loadUploadTimes(context);

    }

    /**
     * set application context.
     *
     * @param context context of App
     */
    public static void setAppContext(Context context) {
        // Keeps the application context rather than the caller's, so a static field never holds an
        // Activity.
        appContext = context.getApplicationContext();
    }
}
