/*
 * Logs only when debugMode is exactly TRUE, so a null flag logs nothing; a null msg prints as
 * "null".
 */
package cn.jalvovio.core.lib.util;

import android.util.Log;

import cn.jalvovio.core.lib.MiaoCoreApp;

/**
 * 功能：调试日志，仅在 debug 模式输出
 */
public class Logger {

    public static void log(String tag, String msg) {
        if (Boolean.TRUE.equals(MiaoCoreApp.debugMode)) {
            Log.d(tag, "" + msg);
        }
    }
}
