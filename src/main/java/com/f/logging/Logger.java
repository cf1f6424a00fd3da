/*
 * Routes log calls, Android-Log style, through one static pipeline that can encrypt, filter by
 * level, and send each message to logcat and to a file. Every debug, info, warn, error, verbose
 * and wtf overload calls logInternal, which may encrypt the text and then calls dispatch;
 * logLegacy does the same starting from a raw Android priority. dispatch drops messages when
 * logging is off or below the minimum level, then resolves a tag. It prints to logcat with the
 * optional prefix and hands the unprefixed text to the file path. All settings live in static
 * fields shared by every caller, so a change applies to all later calls.
 */
package com.f.logging;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 像Android的Log类一样使用
 * 
 */
public final class Logger {
	public static final int VALUE_THREE = 3;
	public static final int VALUE_TWO = 2;
	public static final int VALUE_ZERO = 0;
	public static final int VALUE_ONE = 1;
	/**
	 * Fallback tag used when a call passes a null or empty tag; setGlobalTag and setGlobalTag2
	 * both write this same field.
	 */
	public static String globalTag = "";
	/**
	 * Prepended to console messages only; file output gets the text without it.
	 */
	private static String tagPrefix = "";
	/**
	 * Master switch checked first in dispatch; when false, nothing reaches logcat or the file.
	 */
	protected static boolean enabled = true;
	/**
	 * By default console output is on and file output is off until setFileEnabled(true) is called.
	 */
	protected static boolean consoleEnabled = true;
	protected static boolean fileEnabled = false;
	/**
	 * Only stored and returned by the deprecated accessors; dispatch filters by the level field
	 * instead.
	 */
	protected static int legacyLevel = 0;
	/**
	 * Key given to LogMessageCoder.encrypt by logLegacy only; the level methods pass className
	 * instead.
	 */
	private static String cryptKey;
	/**
	 * 写入日志文件时的配置
	 */
	private static LogConfig config = null;
	/**
	 * 保存日志时文件的格式
	 */
	private static LogFormatter formatter = null;
	/**
	 * 拦截器
	 */
	private static List<LogInterceptor> interceptors = null;
	/**
	 * this className, 用来给字符串加密的
	 */
	private static final String className = Logger.class.getName();

	/**
	 * 是否对日志内容加密，默认不加密
	 */
	protected static boolean encryptEnabled = false;

	/**
	 * 日志输出级别,默认DEBUG
	 */
	protected static Level level = Level.DEBUG;

	/**
	 * 私有构造器，阻止默认构造器
	 */
	private Logger() {
		// Thrown so that even a reflective call cannot create an instance.
		throw new AssertionError();
	}

	// @see android.util.Log
	public static int printLine(int priority, String tag, String msg) {
		return Log.println(priority, tag, msg);
	}

	// @see android.util.Log
	public static String stackTraceOf(Throwable tr) {
		return Log.getStackTraceString(tr);
	}

	@Deprecated
	public static int getLegacyLevel() {
		return Logger.legacyLevel;
	}

	@Deprecated
	public static void setLegacyLevel(int legacyLevel) {
		Logger.legacyLevel = legacyLevel;
	}

	// @see android.util.Log
	public static boolean isLoggable(String tag, int level) {
		return Log.isLoggable(tag, level);
	}

	/**
	 * 设置加密密钥
	 * 
	 * @param cryptKey
	 */
	public static void setCryptKey(String cryptKey) {
		Logger.cryptKey = cryptKey;
	}

	/**
	 * 去掉某些非要有priority参数的代码。。。
	 * 
	 * @param priority
	 * @param tag
	 * @param msg
	 * @param throwable
	 */
	public static void logLegacy(int priority, String tag, String msg, Throwable throwable) {
		// Encryption happens before dispatch, so it runs even when logging is disabled or the
		// level is filtered out.
		if (encryptEnabled) {
			msg = LogMessageCoder.encrypt(msg, cryptKey);
		}
		// fromPriority throws IllegalArgumentException for any priority outside 2..7, so a call
		// with priority 1 fails instead of logging.
		dispatch(Level.fromPriority(priority), tag, msg, throwable);
	}

	/**
	 * 设置log文件保存的配置
	 * 
	 * @param config
	 */
	public static void setConfig(LogConfig config) {
		Logger.config = config;
	}

	public static LogConfig getConfig() {
		return Logger.config;
	}

	/**
	 * 设置log 文件的格式化方法<br>
	 * 
	 * @param formatter
	 * @see LogFormatter
	 * @see LogFormatter.DefaultLogFormatter
	 */
	public static void setFormatter(LogFormatter formatter) {
		Logger.formatter = formatter;
	}

	public static LogFormatter getFormatter() {
		return Logger.formatter;
	}

	/**
	 * 是否启用输出日志
	 * 
	 * @param enabled
	 */
	public static void setEnabled(boolean enabled) {
		Logger.enabled = enabled;
	}

	/**
	 * 返回是否启用日志
	 * 
	 * @return
	 */
	public static boolean isEnabled() {
		return Logger.enabled;
	}

	/**
	 * 设置是否启用日志加密
	 * 
	 * @param enable
	 */
	public static void setEncryptEnabled(boolean enable) {
		Logger.encryptEnabled = enable;
	}

	/**
	 * 是否启用日志加密功能
	 * 
	 * @return
	 */
	public static boolean isEncryptEnabled() {
		return Logger.encryptEnabled;
	}

	/**
	 * 设置console的日志输出
	 * 
	 * @param consoleEnabled
	 */
	public static void setConsoleEnabled(boolean consoleEnabled) {
		Logger.consoleEnabled = consoleEnabled;
	}

	public static boolean isConsoleEnabled() {
		return consoleEnabled;
	}

	/**
	 * 设置文件的日志输出
	 * 
	 * @param fileEnabled
	 */
	public static void setFileEnabled(boolean fileEnabled) {
		Logger.fileEnabled = fileEnabled;
	}

	public static boolean isFileEnabled() {
		return fileEnabled;
	}

	/**
	 * 设置内部线程池
	 * 
	 * @param executorService
	 */
	public static void setExecutor(ExecutorService executorService) {
		LogExecutor.setExecutor(executorService);
	}

	public static ExecutorService getExecutor() {
		return LogExecutor.getExecutor();
	}

	/**
	 * 获取日志配置的tag
	 * 
	 * @see #getConfig()
	 * @return tag
	 */
	public static String getConfigTag() {
		// Null until setConfig, setConfigTag or the first file write creates a config.
		return config == null ? null : config.getTag();
	}

	/**
	 * 用第一个参数设置日志配置的tag, 其余参数忽略
	 * 
	 * @param globalTag
	 * @deprecated 请直接使用{@link #setConfig(LogConfig)}
	 */
	@Deprecated
	public static void setLegacyTag(String globalTag, String glabalTagMain, String logFilePath) {
		// Only the first argument is used; the other two are dropped.
		setConfigTag(globalTag);
	}

	/**
	 * @deprecated 废弃
	 * @see #setGlobalTag2(String)
	 * @see #getGlobalTag2()
	 * @see #setConfig(LogConfig)
	 * @param globalTag
	 */
	@Deprecated
	public static void setConfigTag(String globalTag) {
		// Replaces the whole config object, so any settings held by an earlier config are lost.
		config = new LogConfig.BasicLogConfig(globalTag, null, null);
	}

	/**
	 * @deprecated 废弃
	 * @see #setGlobalTag2(String)
	 * @see #getGlobalTag2()
	 */
	@Deprecated
	public static void setGlobalTag(String globalTag) {
		Logger.globalTag = globalTag;
	}

	/**
	 * 获得全局的tag
	 * 
	 * @deprecated 废弃
	 * @see #setGlobalTag2(String)
	 * @see #getGlobalTag2()
	 * @return
	 */
	@Deprecated
	public static String getGlobalTag() {
		return globalTag;
	}

	/**
	 * 设置全局的tag
	 * 
	 * @param tag
	 */
	public static void setGlobalTag2(String tag) {
		Logger.globalTag = tag;
	}

	/**
	 * 获得全局的tag
	 * 
	 * @return
	 */
	public static String getGlobalTag2() {
		return globalTag;
	}

	/**
	 * 设置输出到console的消息前缀.
	 * 默认""
	 * @param prefix
	 */
	public static void setTagPrefix(String prefix) {
		Logger.tagPrefix = prefix;
	}

	public static String getTagPrefix() {
		return Logger.tagPrefix;
	}

	/**
	 * 设置日志打印等级
	 * 
	 * @param level
	 */
	public static void setLevel(Level level) {
		Logger.level = level;
	}

	/**
	 * 获取日志打印等级
	 * 
	 * @return
	 */
	public static Level getLevel() {
		return Logger.level;
	}

	/**
	 * 判定某个priority是否支持打印
	 * 
	 * @param priority
	 * @return
	 */
	public static boolean isLoggable(int priority) {
		// Uses the same rule as dispatch: with level DEBUG (3), priority 2 gives false and 3 or
		// above gives true.
		return priority >= level.getPriority();
	}

	/**
	 * debug输出
	 */
	public static void debug(String tag, String msg) {
		logInternal(Level.DEBUG, tag, msg, null);
	}

	public static void debug(String msg) {
		logInternal(Level.DEBUG, null, msg, null);
	}

	public static void debug(String tag, String msg, Throwable tr) {
		logInternal(Level.DEBUG, tag, msg, tr);
	}

	public static void debug(String msg, Throwable tr) {
		logInternal(Level.DEBUG, null, msg, tr);
	}

	/**
	 * info输出
	 */
	public static void info(String tag, String msg) {
		logInternal(Level.INFO, tag, msg, null);
	}

	public static void info(String msg) {
		logInternal(Level.INFO, null, msg, null);
	}

	public static void info(String tag, String msg, Throwable tr) {
		logInternal(Level.INFO, tag, msg, tr);
	}

	public static void info(String msg, Throwable tr) {
		logInternal(Level.INFO, null, msg, tr);
	}

	/**
	 * warn输出
	 */
	public static void warn(String tag, String msg) {
		logInternal(Level.WARN, tag, msg, null);
	}

	public static void warn(String msg) {
		logInternal(Level.WARN, null, msg, null);
	}

	public static void warn(String tag, String msg, Throwable tr) {
		logInternal(Level.WARN, tag, msg, tr);
	}

	public static void warn(String msg, Throwable tr) {
		logInternal(Level.WARN, null, msg, tr);
	}

	/**
	 * The null msg together with a throwable leads printToLogcat to the throwable-only Log.w
	 * overload.
	 */
	public static void warn(Throwable tr) {
		logInternal(Level.WARN, null, null, tr);
	}

	/**
	 * error输出
	 */
	public static void error(String tag, String msg) {
		logInternal(Level.ERROR, tag, msg, null);
	}

	public static void error(String msg) {
		logInternal(Level.ERROR, null, msg, null);
	}

	public static void error(String tag, String msg, Throwable tr) {
		logInternal(Level.ERROR, tag, msg, tr);
	}

	public static void error(String msg, Throwable tr) {
		logInternal(Level.ERROR, null, msg, tr);
	}

	/**
	 * verbose输出
	 */
	public static void verbose(String tag, String msg) {
		logInternal(Level.VERBOSE, tag, msg, null);
	}

	public static void verbose(String msg) {
		logInternal(Level.VERBOSE, null, msg, null);
	}

	public static void verbose(String tag, String msg, Throwable tr) {
		logInternal(Level.VERBOSE, tag, msg, tr);
	}

	public static void verbose(String msg, Throwable tr) {
		logInternal(Level.VERBOSE, null, msg, tr);
	}

	/**
	 * wtf输出
	 */
	public static void wtf(String tag, String msg) {
		logInternal(Level.ASSERT, tag, msg, null);
	}

	public static void wtf(String msg) {
		logInternal(Level.ASSERT, null, msg, null);
	}

	public static void wtf(String tag, String msg, Throwable tr) {
		logInternal(Level.ASSERT, tag, msg, tr);
	}

	public static void wtf(String msg, Throwable tr) {
		logInternal(Level.ASSERT, null, msg, tr);
	}

	public static void wtf(Throwable tr) {
		logInternal(Level.ASSERT, null, null, tr);
	}

	/**
	 * 按需加密消息后分发
	 * 
	 * @param level
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	private static void logInternal(Level level, String tag, String msg, Throwable tr) {
		if (encryptEnabled) {
			// The class name is passed as the key here, while logLegacy passes the key from
			// setCryptKey.
			msg = LogMessageCoder.encrypt(msg, className);
		}
		dispatch(level, tag, msg, tr);
	}

	/**
	 * 所有输出方法统一经过这里, 按配置输出到console和文件
	 * 
	 * @param level
	 * @param tag
	 * @param msg
	 * @param throwable
	 */
	private static void dispatch(Level level, String tag, final String msg, Throwable throwable){
		if (!enabled) {
			return;
		}
		// A message passes only if its priority is at least the minimum; with minimum INFO (4), a
		// DEBUG (3) call returns here.
		if (Logger.level.getPriority() > level.getPriority()){
			return;
		}
		String thisTag = resolveTag(tag);
		// Null when no prefix is set; concat then returns msg unchanged, since TextUtils.isEmpty
		// treats null as empty.
		String thisTagPrefix = getNonEmptyTagPrefix();
		if(consoleEnabled){
			String tagMsg = concat(thisTagPrefix, msg);
			Logger.printToLogcat(level, thisTag, tagMsg, throwable);
		}
		if(fileEnabled){
			// The file path receives the resolved tag and msg without the prefix.
			writeWithFormatter(level, thisTag, msg, throwable);
		}
	}

	protected static void printToLogcat(Level level, String tag, String msg, Throwable tr) {
		// Each level maps to the matching android.util.Log method; the throwable overload is
		// chosen only when tr is non-null.
		switch (level) {
		case DEBUG:
			if (tr == null) {
				Log.d(tag, msg);
			} else {
				Log.d(tag, msg, tr);
			}
			break;

		case INFO:
			if (tr == null) {
				Log.i(tag, msg);
			} else {
				Log.i(tag, msg, tr);
			}
			break;

		case WARN:
			if (tr == null) {
				Log.w(tag, msg);
			} else {
				// With a throwable and an empty or null message, the throwable-only overload is
				// used.
				if (TextUtils.isEmpty(msg)) {
					Log.w(tag, tr);
				} else {
					Log.w(tag, msg, tr);
				}
			}
			break;

		case ERROR:
			if (tr == null) {
				Log.e(tag, msg);
			} else {
				Log.e(tag, msg, tr);
			}
			break;

		case VERBOSE:
			if (tr == null) {
				Log.v(tag, msg);
			} else {
				Log.v(tag, msg, tr);
			}
			break;

		case ASSERT:
			if (tr == null) {
				Log.wtf(tag, msg);
			} else {
				// Same choice as for WARN: an empty message with a throwable uses the
				// throwable-only overload.
				if (TextUtils.isEmpty(msg)) {
					Log.wtf(tag, tr);
				} else {
					Log.wtf(tag, msg, tr);
				}
			}
			break;

		default:
			break;
		}
	}

	private static void writeWithFormatter(Level level, String tag, String msg, Throwable tr) {
		// A missing config and formatter are created on the first file write and kept, so
		// getConfig and getFormatter return them afterward.
		if (config == null) {
			config = new LogConfig.BasicLogConfig("", "", "");
		}
		if (formatter == null) {
			formatter = new LogFormatter.DefaultLogFormatter();
		}

		boolean intercepted = false;
		// The first interceptor that returns true stops the loop and suppresses the file write;
		// console output has already happened in dispatch.
		if (interceptors != null) {
			for (LogInterceptor interceptor : interceptors) {
				if (interceptor.intercept(level, tag, msg)) {
					intercepted = true;
					break;
				}
			}
		}

		if (!intercepted) {
			// With an empty config tag nothing is written to file; otherwise the formatted line is
			// handed to LogExecutor under that tag.
			if (!TextUtils.isEmpty(config.getTag())) {
				LogExecutor.execute(config.getTag(), formatter.format(level, tag, msg, tr));
			}
		}
	}

	private static String concat(String tagPrefix, String msg) {
		if(TextUtils.isEmpty(tagPrefix)){
			return msg;
		}
		return new StringBuilder(tagPrefix).append(msg).toString();
	}
	
	private static String getNonEmptyTagPrefix(){
		return !TextUtils.isEmpty(tagPrefix)?tagPrefix:null;
	}

	private static String resolveTag(String tag) {
		// Order of choice: the given tag, then globalTag, then the calling class found on the
		// stack.
		if (TextUtils.isEmpty(tag)) {
			if (!TextUtils.isEmpty(Logger.globalTag)) {
				tag = Logger.globalTag;
			} else {
				// The first frame outside this class, after the logger's own frames, names the caller.
				StackTraceElement [] stackElements = Thread.currentThread().getStackTrace();
				// With no such frame the tag is null and passed on as is.
				tag = null;
				// Becomes true at the first Logger frame, so the frames before it, such as
				// Thread.getStackTrace itself, are skipped.
				boolean inLogger = false;
				for (StackTraceElement targetStack : stackElements) {
					if (className.equals(targetStack.getClassName())) {
						inLogger = true;
					} else if (inLogger) {
						tag = targetStack.getClassName();
						break;
					}
				}
			}
		}
		return tag;
	}

	/**
	 * 添加日志拦截器
	 * 
	 * @param interceptor
	 * @return 是否成功注册
	 */
	public static boolean addInterceptor(LogInterceptor interceptor) {
		// A null interceptor is rejected and false is returned.
		if (interceptor != null) {
			if (interceptors == null) {
				interceptors = new ArrayList<LogInterceptor>();
			}
			boolean add = true;
			for (LogInterceptor i : interceptors) {
				// Duplicates are judged by class name, not by instance: a second object of an
				// already registered class is refused and false is returned.
				String caSimpleName = interceptor.getClass().getName();
				String targetSimpleName = i.getClass().getName();
				if (caSimpleName.equals(targetSimpleName)) {
					add = false;
					break;
				}
			}
			if (add) {
				interceptors.add(interceptor);
			}
			return add;
		}
		return false;
	}

	/**
	 * 移除一个拦截器
	 * 
	 * @param interceptor
	 */
	public static void removeInterceptor(LogInterceptor interceptor) {
		if (interceptor == null || interceptors == null || interceptors.isEmpty()) {
			return;
		}

		// contains and remove use equals, so only an equal instance is removed.
		if (interceptors.contains(interceptor)) {
			interceptors.remove(interceptor);
		}
	}

	/**
	 * 清除拦截器
	 */
	public static void clearInterceptors() {
		if (interceptors != null && !interceptors.isEmpty()) {
			interceptors.clear();
		}
	}

	/**
	 * 获取拦截器列表
	 * 
	 * @return
	 */
	public static List<LogInterceptor> getInterceptors() {
		// Returns the live list itself, or null if no interceptor was ever added.
		return interceptors;
	}
	
	/**
	 * Priorities match the android.util.Log constants from VERBOSE (2) to ASSERT (7), which lets
	 * fromPriority map a raw priority back to a level and lets dispatch compare levels by number.
	 */
	public static enum Level {

		VERBOSE(2, "V"),

		DEBUG(3, "D"),

		INFO(4, "I"),

		WARN(5, "W"),

		ERROR(6, "E"),

		ASSERT(7, "A");

		private Level() {
			throw new AssertionError();
		}

		private Level(int priority, String shortName) {
			this.priority = priority;
			this.shortName = shortName;
		}

		final int priority;
		final String shortName;

		public int getPriority() {
			return priority;
		}

		/**
		 * Scans the six values in order; any other number throws, for example fromPriority(8).
		 */
		public static Level fromPriority(int priority) {
			for (Level level : values()) {
				if (level.getPriority() == priority) {
					return level;
				}
			}
			throw new IllegalArgumentException("unkown priority:" + priority);
		}

		public String getShortName() {
			return shortName;
		}
	}
}
