package com.f.logging;

/**
 * Returns true to keep a message out of the log file.
 */
public interface LogInterceptor {

	boolean intercept(Logger.Level level, String tag, String msg);
}
