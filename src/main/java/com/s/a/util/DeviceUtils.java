/*
 * Returns the telephony device ID using the context stored in ContextHolder. It returns null when
 * there is no service or ID, or when any Throwable occurs, including a context that was never set.
 */
package com.s.a.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtils {
	
	public static String getDeviceId2() {
		String id = null;
		try {
			TelephonyManager manager = (TelephonyManager) ContextHolder.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
			if(manager != null) {
				String deviceId = manager.getDeviceId();
				if(deviceId != null) {
					id = deviceId;
				}
			}
		}catch (Throwable t) {
			//do nothing
		}
		return id;
	}
}
