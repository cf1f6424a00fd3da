package cn.garrotro.sunjk.helper;

import android.app.Activity;

/**
 * Keeps the screen that records audio in the online inquiry.
 */
public class ActivityHelper {

    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
