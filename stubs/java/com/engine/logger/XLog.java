package com.engine.logger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the engine's logger (com.engine.logger.XLog): every line goes to Android's log and,
 * once initialize has named a directory, lines at or above the chosen level are appended to the
 * log file there.
 */
public class XLog {

	public static class LogOptions {
		public String logFileName = "xlog.txt";
		/** Lowest android.util.Log priority written to the file. */
		public int logLevel = Log.VERBOSE;
		/** Whether verbose lines reach the file; this logger has no verbose calls. */
		public boolean honorVerbose = true;
	}

	private static File logFile;
	private static int fileLevel = Log.VERBOSE;

	public static synchronized void initialize(String logDir, LogOptions options) {
		File dir = new File(logDir);
		dir.mkdirs();
		logFile = new File(dir, options.logFileName);
		fileLevel = options.logLevel;
	}

	/** With args, msg is a String.format pattern. */
	public static void debug(String tag, String msg, Object... args) {
		log(Log.DEBUG, tag, args.length == 0 ? msg : String.format(msg, args));
	}

	public static void warn(String tag, String msg) {
		log(Log.WARN, tag, msg);
	}

	public static void error(String tag, String msg) {
		log(Log.ERROR, tag, msg);
	}

	public static void error(String tag, Throwable tr) {
		log(Log.ERROR, tag, Log.getStackTraceString(tr));
	}

	private static synchronized void log(int priority, String tag, String msg) {
		Log.println(priority, tag, msg);
		if (logFile == null || priority < fileLevel) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		try (FileWriter w = new FileWriter(logFile, true)) {
			w.write(time + " " + "VDIWE".charAt(priority - Log.VERBOSE) + "/" + tag + ": " + msg + "\n");
		} catch (IOException e) {
			Log.e("XLog", "cannot write " + logFile + ": " + e);
		}
	}
}
