package com.cysavia.band.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * Posts to the activity's UI thread. The text comes from object.toString(), so object must not
	 * be null.
	 */
	public static void showToastOnUiThread(final Activity activity, final Object object){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToastInternal(activity, object.toString(), Toast.LENGTH_SHORT);
			}
		});
	}
	
	public static void showToast(Context context, int resId) {
		String text = context.getString(resId);
		showToastInternal(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String text) {
		showToastInternal(context, text, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, int resId) {
		String text = context.getString(resId);
		showToastInternal(context, text, Toast.LENGTH_LONG);
	}

	private static void showToastInternal(Context context, CharSequence text,
			int duration) {
		
		// Toast needs a Looper on the calling thread, so one is prepared for threads that have
		// none.
		if (Looper.myLooper() == null) {

			Looper.prepare();
		}
		
		Toast.makeText(context, text, duration).show();
	}

	public static void showLongToast(Context context, String text) {
		showToastInternal(context, text, Toast.LENGTH_LONG);
	}

}
