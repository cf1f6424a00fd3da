// Stand-in for the Umeng share SDK (not served): holds the application context, set by the Application.
package com.umeng.socialize.utils;

import android.content.Context;

public class DeviceConfig {
    public static Context context;
}
