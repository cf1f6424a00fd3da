/*
 * Static wrappers over android.util.Log for the five levels, each writing only when enabled is
 * true. enabled starts false and no method here changes it. The one-argument overloads use the
 * default tag "@Test".
 */
package cn.garrotro.log;

import android.util.Log;

public class Logger {
    private Logger() {
    }

    /**
     * 默认TAG值
     */
    private static final String TAG = "@Test";
    /**
     * 是否显示日志
     */
    private static boolean enabled = false;

    /**
     * The TAG parameter hides the static field, so two- and three-argument calls log under the
     * caller's tag.
     */
    public static void verbose(String TAG, String msg) {
        if (enabled) {
            Log.v(TAG, msg);
        }
    }

    public static void debug(String TAG, String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String TAG, String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    public static void warn(String TAG, String msg) {
        if (enabled) {
            Log.w(TAG, msg);
        }
    }

    public static void error(String TAG, String msg) {
        if (enabled) {
            Log.e(TAG, msg);
        }
    }

    /**
     * The Throwable is passed through, so Log prints its stack trace after the message.
     */
    public static void verbose(String TAG, String msg, Throwable tr) {
        if (enabled) {
            Log.v(TAG, msg, tr);
        }
    }

    public static void debug(String TAG, String msg, Throwable tr) {
        if (enabled) {
            Log.d(TAG, msg, tr);
        }
    }

    public static void info(String TAG, String msg, Throwable tr) {
        if (enabled) {
            Log.i(TAG, msg, tr);
        }
    }

    public static void warn(String TAG, String msg, Throwable tr) {
        if (enabled) {
            Log.w(TAG, msg, tr);
        }
    }

    public static void error(String TAG, String msg, Throwable tr) {
        if (enabled) {
            Log.e(TAG, msg, tr);
        }
    }

    public static void verbose(String msg) {
        verbose(TAG, msg);
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void warn(String msg) {
        warn(TAG, msg);
    }

    public static void error(String msg) {
        error(TAG, msg);
    }
}
