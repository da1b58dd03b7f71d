package com.valterix.trace;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Keeps crash and internal error reports on the device, under files/traces/ as
 * &lt;timestamp&gt;.stacktrace (the trace server can't be reached).
 */
public class ExceptionHandler {

	private static final String TAG = "ExceptionHandler";

	private static File tracesDir;
	private static String appVersion = "unknown";

	/**
	 * Remembers where to write reports and installs the uncaught exception handler
	 * (once), which writes a report and then hands the exception on.
	 */
	public static synchronized void register(Context context) {
		tracesDir = new File(context.getFilesDir(), "traces");
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			appVersion = "unknown";
		}

		// When register is called again, the handler is not wrapped a second time, so each crash
		// is still written only once.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof ReportingHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new ReportingHandler(current));
		}
	}

	/** Writes a report for an error that was caught; never throws. */
	public static void submitInternalErrorReport(Throwable t) {
		try {
			writeReport(t);
		} catch (Throwable e) {
			Log.e(TAG, "could not write the report", e);
		}
	}

	/**
	 * This is synchronized with register, so the directory and version are read together. Two
	 * reports also never pick the same file name.
	 */
	private static synchronized void writeReport(Throwable t) throws IOException {
		// Reports made before register are only logged.
		if (tracesDir == null) {
			Log.e(TAG, "not registered, report not kept", t);
			return;
		}
		if (!tracesDir.isDirectory() && !tracesDir.mkdirs()) {
			throw new IOException("cannot create " + tracesDir);
		}

		long now = System.currentTimeMillis();
		File file = new File(tracesDir, now + ".stacktrace");
		// Two reports in the same millisecond get 123.stacktrace, then 123-1.stacktrace, then
		// 123-2.stacktrace, instead of overwriting each other.
		for (int i = 1; file.exists(); i++) {
			file = new File(tracesDir, now + "-" + i + ".stacktrace");
		}

		PrintWriter out = new PrintWriter(new FileWriter(file));
		try {
			out.println("time: " + new Date(now));
			out.println("version: " + appVersion);
			out.println();
			t.printStackTrace(out);
		} finally {
			out.close();
		}
	}

	private static class ReportingHandler implements Thread.UncaughtExceptionHandler {

		private final Thread.UncaughtExceptionHandler previous;

		ReportingHandler(Thread.UncaughtExceptionHandler previous) {
			this.previous = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// A failed write is logged inside submitInternalErrorReport, so the previous handler
			// is still reached.
			submitInternalErrorReport(ex);
			if (previous != null) {
				previous.uncaughtException(thread, ex);
			}
		}
	}
}
