/*
 * Acts as the thread's uncaught-exception handler: on a crash it starts a worker thread that
 * counts today's crashes in the key-value store, resetting the count to zero when the saved date
 * is not today. Once the count reaches the configured maximum, the process is killed at once with
 * no report. Otherwise it renders the stack trace and builds a "fatal" report with the top
 * activity, crash time and version name. It stores that report under the current session key,
 * pauses, then kills the process. The worker thread reads the context field, so setContext should
 * run before any crash reaches this handler.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.qihoo.sdk.report.store.EventStore;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

/**
 * 崩溃捕获器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * 实例
     */
    private static CrashHandler instance;
    private String topActivityName;
    private Object crashInfo;
    private long crashTime;
    private Context context;


    private CrashHandler() {
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static synchronized CrashHandler getInstance() {
        // Lazy singleton; the synchronized method keeps concurrent first calls from creating two
        // instances.
        if (instance != null) {
            return instance;
        } else {
            instance = new CrashHandler();
            return instance;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable throwable) {
        Log.d("qh-threadname",t.getName());

        new Thread() {
            @Override
            public void run() {
                super.run();
                Looper.prepare();
                throwable.printStackTrace();

                try {
                    // Stays 0 on a new day. Example with max 100: a stored 99 passes the check,
                    // 100 is written and the crash is reported; the next crash that day reads 100
                    // and kills the process with no report.
                    long exceptionTodayCount = 0;
                    //判断是否是今天，如果不是今天的，重置次数
                    if (!DateRecord.isToday(context, DateRecord.ThrottleKey.TodayExceptionDate.name())) {
                        //重置今天的异常次数
                        KeyValueStore.putValue(context, "TodayException", 0l);
                        //更新保存的日期
                        DateRecord.saveDate(context, DateRecord.ThrottleKey.TodayExceptionDate.name());
                    } else {
                        //再次读取exceptionTodayCount
                        exceptionTodayCount = KeyValueStore.getValue(context, "TodayException", 0l);
                    }
                    //大于等于最大值时直接杀进程
                    if (exceptionTodayCount >= SdkConfig.getMaxExceptionCount(context)) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        return;
                    }
                    // Any failure in this throttling block is swallowed, so reporting below still
                    // runs.
                    KeyValueStore.putValue(context, "TodayException", exceptionTodayCount + 1l);
                } catch (Exception e) {
                }

                try {
                    crashInfo = CrashHandler.this.getStackTrace(throwable);
                    topActivityName = StatUtils.getTopActivityName(context);
                    crashTime = System.currentTimeMillis();
                    JSONObject json = DeviceInfoCollector.buildReport(crashInfo.toString(),
                            "fatal", topActivityName, crashTime, StatUtils.getVersionName(context));
                    StatUtils.logDebug("QHStatAgent", json.toString());
                    // The report is stored only when the trace text is non-empty, followed by a
                    // one-second pause before the kill below.
                    if (!crashInfo.equals("")) {
                        //保存异常日志
                            EventStore.store(
                                    context,
                                    SessionTerminate.currentSessionKey(context),
                                json, true);
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached whether storing succeeded or threw.
                android.os.Process.killProcess(android.os.Process.myPid());
                Looper.loop();
            }
        }.start();
    }

    /**
     * 获取StackTrace
     *
     * @param throwable throwable
     * @return CrashInfo
     */
    private String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);

        // Printing into the StringWriter captures the same text printStackTrace would send to
        // stderr, including any causes.
        throwable.printStackTrace(printWriter);

        printWriter.close();
        return writer.toString();
    }
}
