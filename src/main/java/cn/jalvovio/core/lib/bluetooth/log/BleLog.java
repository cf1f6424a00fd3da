/*
 * Thin static wrappers over android.util.Log. Prepending "" turns a null msg into the text "null".
 * The overloads with a level argument log exactly like the two-argument forms.
 */
package cn.jalvovio.core.lib.bluetooth.log;

import android.util.Log;

/**
 * 功能：蓝牙日志，转给 android.util.Log
 */
public class BleLog {

    public static void d(String tag, String msg) {
        Log.d(tag, "" + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    public static void e(String tag, String msg, int level) {
        Log.e(tag, "" + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, "" + msg);
    }

    public static void i(String tag, String msg, int level) {
        Log.i(tag, "" + msg);
    }
}
