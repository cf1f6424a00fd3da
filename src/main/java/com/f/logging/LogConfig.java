package com.f.logging;

/**
 * Where the logger's file output goes: the tag names the file.
 */
public interface LogConfig {

	String getTag();

	/** Folder of the log files; empty for the default one. */
	String getLogFilePath();

	class BasicLogConfig implements LogConfig {
		private final String tag;
		private final String mainTag;
		private final String logFilePath;

		public BasicLogConfig(String tag, String mainTag, String logFilePath) {
			this.tag = tag;
			this.mainTag = mainTag;
			this.logFilePath = logFilePath;
		}

		@Override
		public String getTag() {
			return tag;
		}

		@Override
		public String getLogFilePath() {
			return logFilePath;
		}
	}
}
