/*
 * Sends debug lines to Logcat only while debug is on.
 */
package com.torvavio.ble.utils;

import android.util.Log;

/** SDK log switch and output. */
public class QNLog {
    /**
     * Off by default.
     */
    public static boolean debug = false;

    public static void log(String msg) {
        log("QNBle", msg);
    }

    public static void log(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }
}
