/*
 * Thin static wrappers that read and write typed values in one SharedPreferences file, named by
 * PREFS_NAME. Each call opens that file again, so methods can be called in any order with any
 * Context. Writers apply a single edit and return the result of commit. Readers without a default
 * fall back to a fixed sentinel value. PREFS_NAME is public and not final, so reassigning it sends
 * every later call to a different file.
 */
package cn.garrotro.sunjk.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * shaedPreferences工具类.
 */
public class PrefUtils {

    /**
     * SharedPreferences文件名
     */
    public static String PREFS_NAME = "user";

    /**
     * 保存String
     */
    public static boolean putString(Context context, String key, String value) {
        // Mode 0 is MODE_PRIVATE. commit writes synchronously on the calling thread and returns
        // false if the write fails.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor e = prefs.edit();
        e.putString(key, value);
        return e.commit();
    }

    public static String getString(Context context, String key) {
        // Returns null when the key is absent. Reading a key stored under another type throws
        // ClassCastException.
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getString(key, defaultValue);
    }

    /**
     * 保存int
     */
    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(key, value);
        return e.commit();
    }

    public static int getInt(Context context, String key) {
        // The -1 fallback cannot be told apart from a stored -1. Use the overload with a default
        // when -1 is a valid value.
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getInt(key, defaultValue);
    }

    /**
     * 保存long
     */
    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor e = prefs.edit();
        e.putLong(key, value);
        return e.commit();
    }

    public static long getLong(Context context, String key) {
        // The same ambiguity applies here: a stored -1L looks exactly like a missing key.
        return getLong(context, key, -1L);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getLong(key, defaultValue);
    }

    /**
     * 保存float
     */
    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor e = prefs.edit();
        e.putFloat(key, value);
        return e.commit();
    }

    public static float getFloat(Context context, String key) {
        // -1.0F is returned for a missing key, so a stored -1.0F is ambiguous.
        return getFloat(context, key, -1.0F);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getFloat(key, defaultValue);
    }

    /**
     * 保存boolean
     */
    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(key, value);
        return e.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key and a stored false both read as false.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * 移除
     */
    public static boolean remove(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor e = prefs.edit();
        e.remove(key);
        // Removing a key that is absent still commits and returns true unless the write fails.
        return e.commit();
    }

    /**
     * 清空
     */
    public static boolean clear(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor e = prefs.edit();
        // Deletes every key in the PREFS_NAME file, not only those written through this class.
        e.clear();
        return e.commit();
    }
}
