/*
 * Static facade that hands SDK setup and the manager lookup to MiaoCoreApp.
 */
package cn.jalvovio.lib;

import android.app.Application;
import android.content.Context;

import cn.jalvovio.core.lib.MiaoCoreApp;

/**
 * 功能：SDK 对外入口，转给 MiaoCoreApp
 */
public class MiaoApplication {

    /**
     * 初始化SDK，应在 Application.onCreate 中调用
     */
    public static void init(Context context, String appId, String appSecret) {
        // Casts the application context to Application, whatever kind of Context the caller
        // passes.
        MiaoCoreApp.init((Application) context.getApplicationContext(), appId, appSecret);
    }

    public static MiaoHealth getMiaoHealthManager() {
        return MiaoCoreApp.getMiaoHealth();
    }
}
