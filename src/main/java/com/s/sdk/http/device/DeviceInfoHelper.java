package com.s.sdk.http.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Values the app declares for the SDK as application meta-data in its manifest (e.g. "channel").
 */
public class DeviceInfoHelper {

	private final Bundle metaData;

	private DeviceInfoHelper(Bundle metaData) {
		this.metaData = metaData;
	}

	public static DeviceInfoHelper getInstance(Context context) {
		Bundle data = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			data = info.metaData;
		} catch (Exception e) {
			// no meta-data
		}
		return new DeviceInfoHelper(data == null ? new Bundle() : data);
	}

	/** The value under key, or "" when the app declares none. */
	public String getValue(String key) {
		Object v = metaData.get(key);
		return v == null ? "" : String.valueOf(v);
	}
}
