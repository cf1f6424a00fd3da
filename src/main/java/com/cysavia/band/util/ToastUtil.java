/*
 * Shows short or long toasts with text taken from a resource id, a string, or any object's
 * toString. Every path ends in showToastInternal, which shows the toast at once when the calling
 * thread has a Looper and otherwise posts it to the main looper.
 */
package com.cysavia.band.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * object must not be null; its toString runs inside the Runnable on the UI thread, not on the
	 * calling thread.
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
		// The resource is resolved on the calling thread; an unknown id throws
		// Resources.NotFoundException before any toast is made.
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

	private static void showToastInternal(final Context context, final CharSequence text,
			final int duration) {
		
		// Toast needs a Looper on the calling thread, so threads that have none post the toast
		// to the main thread.
		if (Looper.myLooper() == null) {

			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
			// Returning here keeps the toast from being shown a second time on the current thread.
			return;
		}
		
		Toast.makeText(context, text, duration).show();
	}

	public static void showLongToast(Context context, String text) {
		showToastInternal(context, text, Toast.LENGTH_LONG);
	}

}
