package com.f.logging;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns one log call into the line written to the log file.
 */
public interface LogFormatter {

	String format(Logger.Level level, String tag, String msg, Throwable tr);

	class DefaultLogFormatter implements LogFormatter {
		@Override
		public String format(Logger.Level level, String tag, String msg, Throwable tr) {
			StringBuilder sb = new StringBuilder();
			sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()))
					.append(' ').append(level.getShortName()).append('/').append(tag).append(": ").append(msg);
			if (tr != null) {
				sb.append('\n').append(Log.getStackTraceString(tr));
			}
			return sb.toString();
		}
	}
}
