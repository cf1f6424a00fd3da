/*
 * Static logging front end that writes every message under the tag "mo_ble".
 */
package com.zalsarel.lib.core.utils;

import android.util.Log;

public class Trace {

    /**
     * Public and mutable. Setting it false makes all five methods drop their messages.
     */
    public static boolean DEBUG_MODE = true;
    public final static String LOG_KEY = "mo_ble";

	public static void v(String message){
		if (DEBUG_MODE) {
			Log.v(LOG_KEY, message);
		}
	}

    public static void d(String message){
    	if (DEBUG_MODE) {
    		Log.d(LOG_KEY, message);
		}
    }

	public static void e(String message){
		if (DEBUG_MODE) {
			Log.e(LOG_KEY, message);
		}
	}

	public static void i(String message){
		if (DEBUG_MODE) {
			Log.i(LOG_KEY, message);
		}
	}

	public static void w(String message){
		if (DEBUG_MODE) {
			Log.w(LOG_KEY, message);
		}
	}
}
