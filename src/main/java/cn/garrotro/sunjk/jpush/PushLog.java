/*
 * Thin wrappers over android.util.Log, one per level, each forwarding tag and message only while
 * the constant logEnabled is true; setting it false silences every method.
 */
package cn.garrotro.sunjk.jpush;

import android.util.Log;

public class PushLog {
	
	private static final boolean logEnabled = true;
	
	public static void info(String tag, String string) {
		if (logEnabled)
			Log.i(tag, string);
	}

	public static void verbose(String tag, String string) {
		if (logEnabled)
			Log.v(tag, string);
	}

	public static void debug(String tag, String string) {
		if (logEnabled)
			Log.d(tag, string);
	}

	public static void warn(String tag, String string) {
		if (logEnabled)
			Log.w(tag, string);
	}

	public static void error(String tag, String string) {
		if (logEnabled)
			Log.e(tag, string);
	}

}
