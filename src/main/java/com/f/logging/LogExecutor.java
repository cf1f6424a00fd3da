package com.f.logging;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Appends log lines to the file of their tag on one background thread.
 */
public class LogExecutor {

	private static ExecutorService executor;

	public static synchronized void setExecutor(ExecutorService executorService) {
		executor = executorService;
	}

	public static synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		return executor;
	}

	public static void execute(final String tag, final String line) {
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				LogConfig config = Logger.getConfig();
				String dir = config == null ? null : config.getLogFilePath();
				File folder = new File(TextUtils.isEmpty(dir) ? System.getProperty("java.io.tmpdir") : dir);
				folder.mkdirs();
				Writer out = null;
				try {
					out = new OutputStreamWriter(new FileOutputStream(new File(folder, tag + ".log"), true), "UTF-8");
					out.write(line);
					out.write('\n');
				} catch (IOException e) {
					android.util.Log.w("LogExecutor", "log file not written", e);
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException ignored) {
						}
					}
				}
			}
		});
	}
}
