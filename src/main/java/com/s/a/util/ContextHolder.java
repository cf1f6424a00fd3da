/*
 * Keeps one application Context reachable from static code, such as DeviceUtils, through a lazily
 * created singleton.
 */
package com.s.a.util;

import android.content.Context;

public class ContextHolder {
	private static ContextHolder instance;
	private Context context;
	
	private ContextHolder() { }

	public static ContextHolder getInstance() {
		if (instance == null) {
			instance = new ContextHolder();
		}
		return instance;
	}
	public void setContext(Context c) {
		// Stores the application context, so passing an Activity does not keep that Activity
		// alive.
		context = c.getApplicationContext();
	}
	public Context getContext() {
		return context;
	}
}
