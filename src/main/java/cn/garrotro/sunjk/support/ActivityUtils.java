/*
 * Keeps a shared static list of activities and asks the user for a fixed set of runtime
 * permissions. init only forwards to requestPermissions. That method runs on SDK 19 or higher and
 * checks six permissions. If any of them is not granted, it requests the whole PERMISSIONS array
 * in a single call. Any exception during this is printed and swallowed.
 */
package cn.garrotro.sunjk.support;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动工具类
 */
public class ActivityUtils {
	/**
	 * This code is handed back to the activity's onRequestPermissionsResult, which uses it to
	 * match the answer to this request.
	 */
	private static final int REQUEST_CODE = 1;

	private static String[] PERMISSIONS = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
	};
	
	/** Activities opened so far (screens register themselves in onCreate). */
	public static final List<Activity> activities = new ArrayList<>();

	/**
	 * The contains check keeps each activity in the list at most once; this class never removes
	 * entries.
	 */
	public static void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static void init(Activity activity) {
		requestPermissions(activity);
	}

	public static void requestPermissions(Activity activity) {
		boolean isMarshmallowOver = (Build.VERSION.SDK_INT >= 19);
		if (isMarshmallowOver) {
			try {
				int locationPermission = ActivityCompat.checkSelfPermission(activity,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
				int locationPermission2 = ActivityCompat.checkSelfPermission(activity,
						Manifest.permission.CAMERA);
				int locationPermission3 = ActivityCompat.checkSelfPermission(activity,
						Manifest.permission.RECORD_AUDIO);
				int locationPermission4 = ActivityCompat.checkSelfPermission(activity,
						Manifest.permission.READ_PHONE_STATE);
				int locationPermission5 = ActivityCompat.checkSelfPermission(activity,
						Manifest.permission.ACCESS_COARSE_LOCATION);
				int locationPermission6 = ActivityCompat.checkSelfPermission(activity,
						Manifest.permission.ACCESS_FINE_LOCATION);
				// One missing permission is enough to trigger a request for all seven entries, so
				// the user may be asked again for ones already granted; when all six are granted,
				// no request is made.
				if (locationPermission != PackageManager.PERMISSION_GRANTED
						|| locationPermission2 != PackageManager.PERMISSION_GRANTED
						|| locationPermission3 != PackageManager.PERMISSION_GRANTED
						|| locationPermission4 != PackageManager.PERMISSION_GRANTED
						|| locationPermission5 != PackageManager.PERMISSION_GRANTED
						|| locationPermission6 != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
