package cn.jalvovio.lib;

import android.app.Application;
import android.content.Context;

/**
 * Entry of the health SDK for the app (least form until the SDK's own lands): keeps the
 * application context and the app's credentials.
 */
public class MiaoApplication {

    private static Context context;
    private static String appId;
    private static String appSecret;

    public static void init(Application application, String appId, String appSecret) {
        context = application.getApplicationContext();
        MiaoApplication.appId = appId;
        MiaoApplication.appSecret = appSecret;
    }
}
