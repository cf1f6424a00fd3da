/*
 * Mutable holder that pairs an Activity with the int request code of a permission request. It also
 * defines three state codes.
 */
package cn.garrotro.permission;

import android.app.Activity;

public class PermissionRequest {

    /**
     * The state codes are the distinct values 1, 2 and 3.
     */
    public static final int STATE_REQUESTED = 1;
    public static final int STATE_GRANTED = 2;
    public static final int STATE_DENIED = 3;

    /**
     * Keeps the Activity reference passed to the constructor until setActivity replaces it.
     */
    private Activity activity;
    private int requestCode;

    public PermissionRequest(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
