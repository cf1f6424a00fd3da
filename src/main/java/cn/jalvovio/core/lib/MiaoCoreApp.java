/*
 * Static entry point that holds the app id, secret and application Context for the rest of the
 * SDK. init stores these, sets up MiaoHealthImpl with them and then starts a background pass that
 * resends cached requests. The getters and loadDeviceWebPage read that static state, so they
 * expect init to have run first. An idle flag, changed only through the synchronized claimIdle and
 * reset by the worker thread, keeps resend passes from overlapping.
 */
package cn.jalvovio.core.lib;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalvovio.core.lib.store.UserTokenStore;
import cn.jalvovio.core.lib.cache.CacheStore;
import cn.jalvovio.core.lib.cache.CachedRequestSender;
import cn.jalvovio.core.lib.net.ApiUrls;
import cn.jalvovio.core.lib.net.RequestUtils;
import cn.jalvovio.core.lib.util.AppUtils;
import cn.jalvovio.core.lib.util.Logger;
import cn.jalvovio.core.lib.webview.MiaoCoreWebViewClient;
import cn.jalvovio.lib.MiaoHealth;
import cn.jalvovio.lib.MiaoHealthElder;

import java.util.HashMap;
import java.util.List;

/**
 * 功能：SDK入口类
 */

public class MiaoCoreApp {
    public static String appId;
    public static String appSecret;
    private static Context appContext;
    /**
     * Incremented after each device page load and passed to buildHeaders, so every such request
     * gets a different value within this process.
     */
    private static long requestCounter;                                 // 客户端发送请求的唯一ID
    public static Boolean debugMode = true;                             // debug 模式
    /**
     * Volatile so the worker thread's reset to true is seen by later callers of claimIdle on other
     * threads.
     */
    private static volatile boolean idle = true;

    /**
     * Check and set in one synchronized step, so of two threads calling at once only one gets true
     * and starts a resend pass.
     */
    private static synchronized boolean claimIdle() {
        if (!idle) return false;
        idle = false;
        return true;
    }

    /**
     * Returns null until init has stored the application Context.
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * 功能：包装WebViewClient
     *
     * @return MiaoCoreWebViewClient
     */
    public static MiaoCoreWebViewClient wrapWebViewClient(WebViewClient webViewClient) {
        Log.e("MiaoCoreApplication", "getMiaoWebViewClient: ");
        return new MiaoCoreWebViewClient(webViewClient);
    }

    /**
     *  初始化SDK
     * @param application application
     * @param appId  appId
     * @param appSecret appSecret
     */
    public static void init(Application application, String appId, String appSecret) {
        // The application Context is kept, not the Application itself, so the static field holds a
        // process-wide Context.
        appContext = application.getApplicationContext();
        debugMode = AppUtils.isDebug();
        MiaoCoreApp.appId = appId;
        MiaoCoreApp.appSecret = appSecret;
        MiaoHealthImpl.getInstance(appContext).init(application, appId, appSecret);
        Log.i("MiaoCoreApplication","MiaoCoreApplication===init======"+appId);

        //服务启动时，读取缓存的数据，上传
        MiaoCoreApp.resendCachedRecords();
    }

    /**
     * 功能：用设备S/N加载设备详情页面
     *
     * @param webView  webview
     * @param deviceSn 设备sn
     * @param token    token 未使用
     */
    public static void loadDeviceWebPage(WebView webView, String deviceSn, String token) {

        HashMap<String, Object> urlParams = new HashMap<>();
        urlParams.put("open_appid", UserTokenStore.getOpenAppId());
        urlParams.put("access_token", UserTokenStore.getAccessToken());
        urlParams.put("open_id", UserTokenStore.getOpenId());

        urlParams.put("device_sn", deviceSn);
        urlParams.put("timestamp", System.currentTimeMillis());
        // Token values come from UserTokenStore and the token parameter is not used; the counter
        // value goes into the headers and is then incremented.
        webView.loadUrl(RequestUtils.buildUrl(ApiUrls.DEVICE_DETAIL_URL,urlParams), RequestUtils.buildHeaders(requestCounter++));
    }

    /**
     * 功能：用于获取MiaoHealth接口
     *
     * @return MiaoHealth
     */
    public static MiaoHealth getMiaoHealth() {
        Logger.log("MiaoCoreApplication", "检查环境 " + debugMode);
        return MiaoHealthImpl.getInstance(appContext);
    }

    /**
     * 功能：用于获取MiaoHealthElder接口
     *
     * @return MiaoHealthElder
     */
    public static MiaoHealthElder getMiaoHealthElder() {
        return MiaoHealthElderImpl.getInstance(appContext);
    }

    /**
     * 功能：延迟30秒后读取缓存的请求，重新提交
     */
    public static void resendCachedRecords() {
        // idle is cleared before the worker thread starts and set again after the whole pass, so a call
        // made while a pass is pending or running starts no second pass.
        if (claimIdle()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The pass waits 30 seconds before reading the cache; if interrupted it
                        // logs the exception and goes on with the resend at once.
                        Thread.sleep(30000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    //开始循环读取缓存数据并提交服务器
                    CachedRequestSender miaoMessageHandler = CachedRequestSender.getInstance();
                    CacheStore cSP = CacheStore.getInstance();
                    List urls = cSP.getCachedFileNames();
                    for (Object object : urls) {
                        String sendurl = (String) object;
                        if (!TextUtils.isEmpty(sendurl)) {
                            // The type is picked by the file name suffix checked after trimming,
                            // but the untrimmed name is passed on; names with neither suffix, and
                            // empty ones, are skipped.
                            if (sendurl.trim().endsWith("_GET.dat"))
                                miaoMessageHandler.resendGet(sendurl);
                            else if (sendurl.trim().endsWith("_POST.dat"))
                                miaoMessageHandler.resendPost(sendurl);
                        }
                    }
                    idle = true;
                }
            }).start();
        }
    }
}
