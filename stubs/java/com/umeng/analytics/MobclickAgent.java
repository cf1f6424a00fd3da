// Stand-in for the Umeng analytics SDK (not served): page sessions are counted on the device only;
// nothing is recorded remotely.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static int resumed;

    public static void onResume(Context context) {
        resumed++;
        Log.d("MobclickAgent", "onResume " + context.getClass().getSimpleName() + " (" + resumed + " open)");
    }

    public static void onPause(Context context) {
        if (resumed > 0) resumed--;
        Log.d("MobclickAgent", "onPause " + context.getClass().getSimpleName() + " (" + resumed + " open)");
    }
}
