/*
 * Shared helpers of the statistics SDK: debug logging, gzip with Base64 encoding for uploads,
 * device, app and network facts, and the upload schedule. Its static state is the app key, a
 * cached location and the upload timer with its periodic flag. Uploads go through startReporting
 * or startNetworkService into sendIfDue, which calls NetworkManager.sendCachedData when forced or
 * when the upload interval for the current network has passed since LastSendDate.
 * stopNetworkService cancels the timer and clears the flag so a later start schedules again.
 */
package com.qihoo.sdk.report.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.global.dynamic.util.FileUtil;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.network.NetworkManager;
import com.qihoo.sdk.report.objects.LocationInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Helpers of the statistics SDK: logging, encoding, device and app facts, and the upload schedule.
 */
public class StatUtils {

    /**
     * Set only through setAppKey; getAppKey gives "" until then.
     */
    private static String appKey;
    /**
     * Filled only when a location was actually found, so empty results are never cached.
     */
    private static LocationInfo cachedLocation;
    /**
     * Created on first use by startNetworkService and set back to null by stopNetworkService.
     */
    private static Timer uploadTimer;
    /**
     * True once the periodic task is scheduled on the current timer, which keeps repeated starts
     * from adding more tasks.
     */
    private static boolean periodic;

    public static void logDebug(String tag, String msg) {
        if (QHStatAgent.isLoggingEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static boolean isBitSet(long flags, int bit) {
        // For example flags 5 (binary 101) and bit 2 give true and bit 1 gives false; as with any
        // long shift, only the low six bits of bit count.
        return ((flags >> bit) & 1L) == 1L;
    }

    public static String getStackTraceString(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer, true));
        return writer.toString();
    }

    /**
     * Gzips the UTF-8 text and gives it as one line of Base64.
     */
    public static String base64Gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(text.getBytes(StandardCharsets.UTF_8));
        // The gzip trailer is written on close, so the bytes must be taken only after close or the
        // data would be cut short.
        gzip.close();
        // NO_WRAP leaves out line breaks, so the text fits on one line of a file or form field.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Reverses base64Gzip; "" when the line does not decode.
     */
    public static String gunzipBase64(String line) {
        try {
            // Any failure, whether bad Base64 or data that is not gzip, falls through to the catch
            // and gives "".
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(line, Base64.NO_WRAP)));
            try {
                return FileUtil.readText(gzip);
            } finally {
                gzip.close();
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The content of a form field: base64Gzip, URL-encoded.
     */
    public static String encode(String content) throws IOException {
        // Base64 text can contain '+', '/' and '=', which must be escaped inside a form field.
        return URLEncoder.encode(base64Gzip(content), "UTF-8");
    }

    public static String generateId() {
        // A random UUID without its dashes, so 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String toHash(String text) {
        // A null text is hashed as "", so null and "" give the same hash.
        return Md5Util.md5(text == null ? "" : text);
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static String getAppKey(Context context) {
        return appKey == null ? "" : appKey;
    }

    public static String getChannel(Context context) {
        return PrefsUtils.getString(context, "channel", "");
    }

    public static String getAppName(Context context) {
        try {
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static PackageInfo packageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static int getVersionCode(Context context) {
        try {
            return packageInfo(context).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return packageInfo(context).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getContextName(Context context) {
        return context.getClass().getName();
    }

    public static String getTopActivityName(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // No task, no permission or a null result all end in the catch and give "".
            return am.getRunningTasks(1).get(0).topActivity.getClassName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The value of the "Hardware" or "model name" line of /proc/cpuinfo, else Build.HARDWARE.
     */
    public static String getCpuInfo() {
        // A missing or unreadable file reads as "", which has no matching line, so Build.HARDWARE
        // is returned. The first matching line in file order wins; e.g. "Hardware\t: abc" gives
        // "abc".
        for (String line : FileUtils.readFile("/proc/cpuinfo").split("\n")) {
            if ((line.startsWith("Hardware") || line.startsWith("model name")) && line.contains(":")) {
                return line.substring(line.indexOf(':') + 1).trim();
            }
        }
        return Build.HARDWARE;
    }

    /**
     * The stored M2; the first call makes it from the device ids and stores it.
     */
    public static String getM2(Context context, String imei) {
        String m2 = SdkConfig.getM2(context);
        // Only an empty stored value makes a new M2, so the hash is computed once and reused.
        // String concatenation turns a null imei into "null" before hashing.
        if (m2.length() == 0) {
            m2 = toHash(imei + SdkConfig.getDeviceId(context));
            SdkConfig.setM2(context, m2);
        }
        return m2;
    }

    public static String getOperatorName(String simOperator) {
        if (simOperator == null) {
            return "";
        }
        // Known operator codes map to one of three short names; any other code is returned
        // unchanged.
        switch (simOperator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "CMCC";
            case "46001": case "46006": case "46009":
                return "CUCC";
            case "46003": case "46005": case "46011":
                return "CTCC";
            default:
                return simOperator;
        }
    }

    /**
     * The last known location of any enabled provider; with useCached a location found before is
     * kept. Empty fields when none is known or permission is missing.
     */
    public static LocationInfo getLocation(Context context, boolean useCached) {
        // Without useCached the lookup always runs, and a found location still refreshes the
        // cache.
        if (useCached && cachedLocation != null) {
            return cachedLocation;
        }
        LocationInfo info = new LocationInfo();
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are asked, in list order, and the first one with a last known
            // location wins.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    info.latitude = String.valueOf(location.getLatitude());
                    info.longitude = String.valueOf(location.getLongitude());
                    cachedLocation = info;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return info;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkClass(context) != -1;
    }

    /**
     * -1 no network, -101 Wi-Fi, 2/3/4 the mobile generation, 0 another mobile network.
     */
    public static int getNetworkClass(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one not connected, gives -1.
            if (info == null || !info.isConnected()) {
                return -1;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return -101;
            }
            // A connected network that is neither Wi-Fi nor a listed mobile subtype lands in
            // default and gives 0.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS: case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA: case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_UMTS: case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A: case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA: case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA: case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return 3;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 4;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getNetworkTypeName(Context context) {
        // Class 0, and any value not listed, is named "mobile".
        switch (getNetworkClass(context)) {
            case -1: return "none";
            case -101: return "wifi";
            case 2: return "2G";
            case 3: return "3G";
            case 4: return "4G";
            default: return "mobile";
        }
    }

    /**
     * Seconds between uploads of the level on the current network.
     */
    public static long getUploadLimit(Context context, QHStatAgent.DataUploadLevel level) {
        // Only Wi-Fi, 2G and 3G have their own limits; no network, 4G and other mobile networks
        // all use the G4 setting.
        switch (getNetworkClass(context)) {
            case -101: return SdkConfig.getWTimes(context, level);
            case 2: return SdkConfig.getG2Times(context, level);
            case 3: return SdkConfig.getG3Times(context, level);
            default: return SdkConfig.getG4Times(context, level);
        }
    }

    /**
     * 1 (the default) uploads on a timer as well; 0 only when asked.
     */
    public static long getReportPolicy(Context context) {
        // The policy lives in its own preferences group, separate from the default one.
        return KeyValueStore.getValue("QH_SDK_ReportPolicy", context, "local_report_policy", 1L);
    }

    /**
     * Sends the stored data now when forced or when the L5 interval has passed since the last
     * send, then keeps the upload timer going.
     */
    public static void startReporting(Context context, boolean force) {
        // The due check runs first on the caller's thread, then the timer is set up, which does
        // nothing more when the periodic task already exists.
        sendIfDue(context, force);
        startNetworkService(context, false);
    }

    private static synchronized void sendIfDue(Context context, boolean force) {
        // The limit is in seconds and DateRecord converts it to milliseconds. With a 600 s limit
        // and the last send 400 s ago nothing is sent unless forced; with no LastSendDate saved it
        // always sends.
        if (force || DateRecord.isIntervalElapsed(context, DateRecord.ThrottleKey.LastSendDate.name(),
                getUploadLimit(context, QHStatAgent.DataUploadLevel.L5))) {
            NetworkManager.sendCachedData();
        }
    }

    /**
     * Starts the upload timer (every ReportTimerMaxTime seconds, under report policy 1); with force
     * it also sends at once, on the timer's thread.
     */
    public static synchronized void startNetworkService(final Context context, boolean force) {
        // The timer thread is a daemon, so it does not keep the process alive.
        if (uploadTimer == null) {
            uploadTimer = new Timer("QHStatAgent_Upload", true);
        }
        if (force) {
            // A delay of 0 runs the forced send on the timer thread as soon as possible instead of
            // on the caller's thread.
            uploadTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendIfDue(context, true);
                }
            }, 0);
        }
        if (!periodic && getReportPolicy(context) == 1) {
            // For example ReportTimerMaxTime 300 gives a period of 300000 ms, with the first run
            // after one period. Timer.schedule throws when the period is not positive.
            long period = SdkConfig.getReportTimerMaxTime(context) * 1000L;
            uploadTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendIfDue(context, false);
                }
            }, period, period);
            periodic = true;
        }
    }

    public static synchronized void stopNetworkService(Context context) {
        if (uploadTimer != null) {
            // A cancelled Timer cannot take new tasks, so the field is cleared and the next start
            // creates a new timer.
            uploadTimer.cancel();
            uploadTimer = null;
        }
        // Reset so that the next startNetworkService schedules the periodic task on the new timer.
        periodic = false;
    }
}
