package com.zalsarel.android.api;

import android.content.Context;

public class MoSDK {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}
}
