/*
 * Static helpers that check the debuggable flag and format a millisecond timestamp held in a
 * string.
 */
package cn.jalvovio.core.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import cn.jalvovio.core.lib.MiaoCoreApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能：应用工具
 */
public class AppUtils {

    /**
     * 应用是否可调试（FLAG_DEBUGGABLE）
     */
    public static boolean isDebug() {
        Context context = MiaoCoreApp.getContext();
        // Returns false before the core app has a context.
        if (context == null) {
            return false;
        }
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 按格式格式化毫秒时间，例如 ("0", "yyyy-MM-dd")
     */
    public static String formatTime(String millis, String pattern) {
        // Trims the text and parses it as a long, so null or non-numeric text throws; "0" formats
        // the epoch in the default time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(millis.trim())));
    }
}
