/*
 * Hosts the bundled login and registration pages and exposes this activity to their scripts as
 * "loginPage". The page reports login through several bridge methods; each sets the "loginFlag"
 * preference, registers the stored user id with MiaoApplication's health manager, then opens
 * TabActivity, finishes, or both. getUser stores page-supplied fields in the "user" preferences
 * file. Third-party login goes umengLogin, umengAuthorize, the listener's onComplete, a
 * main-looper Handler message, and finally the page's LoginCallback. UMShareAPI gets activity
 * results forwarded and is released in onDestroy.
 */
package cn.garrotro.sunjk.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.log.Logger;
import cn.garrotro.web.WhiteListWebViewClient;
import cn.garrotro.sunjk.mine.BindPhoneActivity;
import cn.garrotro.sunjk.support.PrefUtils;
import cn.garrotro.sunjk.support.UserInfoUtils;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;

import com.j.a.b.b_2;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class LoginActivity extends BaseShareActivity {

    private Context appContext;

    /**
     * Read once from b_2.a in initContent and handed to the login page when it finishes loading.
     */
    private String channel;

    private String loginUrl = "file:///android_asset/www/pages/loginAndReg/login.html";
    private String regUrl = "file:///android_asset/www/pages/loginAndReg/reg.html";
    /**
     * "0" or "1" selects how toActivity behaves, for example GuideActivity passes "1". A null or
     * other value makes toActivity ignore calls.
     */
    private String tag;//来源标记

    private UMShareAPI shareApi;

    @Override
    public void initContent() {
        appContext = getApplicationContext();
        shareApi = UMShareAPI.get(appContext);
        tag = getIntent().getStringExtra("tag");

        setupWebView();
        // Assigned after loadUrl has started. This still reaches the page because onPageFinished
        // runs later on the main thread, after initContent returns.
        channel = b_2.a(this);
    }

    /**
     * 应用权限设置配置
     */
    public void markReloadAfterResult() {
        // Runtime permission requests exist only from API 23; on older systems nothing is asked.
        // Request code 123 identifies the answer in the permission result callback.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissionList = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP,
                Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS
            };
            ActivityCompat.requestPermissions(this, mPermissionList, 123);
        }
    }

    private void setupWebView() {
        // App cache is capped at 8 * 1024 * 1024 = 8,388,608 bytes and stored under the app's
        // cache directory.
        pageView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        pageView.getSettings().setAppCachePath(appCachePath);
        pageView.getSettings().setAllowFileAccess(true);
        pageView.getSettings().setAppCacheEnabled(true);
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(loginUrl);
        pageView.addJavascriptInterface(this, "loginPage");

        // Calls super first to keep the base client's behaviour. When any page whose address
        // contains "login.html" finishes loading, a channel such as "abc" is sent as
        // javascript:setChannel('abc'). This is skipped when the channel is null or empty.
        pageView.setWebViewClient(new WhiteListWebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                Log.d("wwl", "onPageFinished:" + s);
                if (s.contains("login.html")) {
                    if (!TextUtils.isEmpty(channel)) {
                        pageView.loadUrl("javascript:setChannel('" + channel + "')");
                    }
                }
            }
        });
    }

    /**
     * 登录完成后跳转到主页
     */
    @JavascriptInterface
    public void toActivity(String params) {
        Logger.error("====params==>" + params);
        // With tag "0", TabActivity opens with toHome=home and the user is registered afterwards.
        // With tag "1", the user is registered and result 201 is set before TabActivity opens.
        // Neither branch finishes this activity, and params other than "finish" are ignored.
        if ("0".equals(tag)) {
            if (TextUtils.equals(params, "finish")) {

                Log.e("params", params);
                PrefUtils.putBoolean(this, "loginFlag", true);
                Intent intent = new Intent(this, TabActivity.class);
                intent.putExtra("toHome", "home");
                startActivity(intent);
                registerUser(PrefUtils.getString(appContext, "userId"));
            }
        } else if ("1".equals(tag)) {
            if (TextUtils.equals(params, "finish")) {
                Log.e("params", params);
                PrefUtils.putBoolean(this, "loginFlag", true);

                registerUser(PrefUtils.getString(appContext, "userId"));

                setResult(201);
                Intent intent = new Intent(this, TabActivity.class);
                intent.putExtra("toHome", "home");
                startActivity(intent);

            }
        }


    }


    @JavascriptInterface
    public void toActivity1(String params, String retu) {
        if (TextUtils.equals(params, "finish")) {
            if (TextUtils.equals(retu, "exit")) {
                Log.e("params", params);
                PrefUtils.putBoolean(this, "loginFlag", true);
                startActivity(new Intent(this, TabActivity.class));
                registerUser(PrefUtils.getString(appContext, "userId"));
                finish();
            }
        }
    }

    /**
     * 调用此方法之前登录成功
     */
    @JavascriptInterface
    public void toTabActivity(String params) {
        // Ignores tag; it always adds toHome=home, registers the stored id and finishes.
        if (TextUtils.equals(params, "finish")) {
            PrefUtils.putBoolean(this, "loginFlag", true);
            Intent intent = new Intent(this, TabActivity.class);
            intent.putExtra("toHome", "home");
            startActivity(intent);
            registerUser(PrefUtils.getString(appContext, "userId"));

            finish();
        }


    }

    private void registerUser(String userId) {
        // Null or empty ids are not registered. Registration errors are ignored and success is
        // only logged.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        MiaoApplication.getMiaoHealthManager().registerUserIdentity(userId, new MiaoRegisterListener() {
            @Override
            public void onSuccess() {
                Log.e("register", "用户注册成功");
            }

            @Override
            public void onError(int i, String s) {
            }
        });
    }

    /**
     * 登录成功，关闭登录页
     */
    @JavascriptInterface
    public void finishs(String params) {
        // Closes login without opening another screen, so the user returns to whichever activity
        // started it.
        if (TextUtils.equals(params, "finish")) {
            PrefUtils.putBoolean(this, "loginFlag", true);
            String user = PrefUtils.getString(appContext, "userId");
            Log.e("finishs,userId:", String.valueOf(user));
            registerUser(user);
            finish();
        }
    }

    /**
     * 储存页面传入的用户信息
     */
    @JavascriptInterface
    public void getUser(String params1, String key, String value) {
        Log.e("getUser", params1 + key + value);
        // Only calls whose first argument is "user" are stored; key and value must be non-null,
        // since key.equals and value.contains are called on them.
        if (TextUtils.equals(params1, "user")) {

            SharedPreferences preferences = getSharedPreferences("user",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            Log.e("key", key);
            Log.e("value", value);

            if (key.equals("createTime")) {
                // Keeps the text before the first space, so "day time" is stored as "day". " x"
                // splits to ["", "x"] and stores "". " " splits to an empty array, and the length
                // check then keeps the value unchanged.
                if (value.contains(" ")) {
                    String[] birthday = value.split(" ");
                    if (birthday != null)
                        if (birthday.length > 0)
                            value = birthday[0];
                }
            }
            editor.putString(key, value);
            // commit writes synchronously, so the value is saved before the userId check below.
            editor.commit();
            // Storing "userId" counts as a login: it sets loginFlag and registers the id read back
            // through PrefUtils.
            if (key.equals("userId")) {
                PrefUtils.putBoolean(this, "loginFlag", true);
                String user = PrefUtils.getString(appContext, "userId");
                Log.e("finishs,userId:", user);
                registerUser(user);

            }
        }
    }

    /**
     * 友盟三方登录
     */
    @JavascriptInterface
    public void umengLogin(String params1, String type) {
        if (TextUtils.equals(params1, "umengLogin")) {
            // type must be numeric text, or parseInt throws NumberFormatException. 1 selects QQ, 2
            // WEIXIN and 3 SINA, and other numbers do nothing. The same digit is passed on as the
            // type string that later reaches the page. A toast appears when the matching client is
            // not installed.
            switch (Integer.parseInt(type)) {
                case 1:
                    boolean qq = shareApi.isInstall(this, SHARE_MEDIA.QQ);
                    if (qq) {
                        umengAuthorize(SHARE_MEDIA.QQ, "1");
                    } else {
                        Toast.makeText(appContext, "您未安装QQ客户端，请先下载安装！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    boolean weixin = shareApi.isInstall(this, SHARE_MEDIA.WEIXIN);
                    if (weixin) {
                        umengAuthorize(SHARE_MEDIA.WEIXIN, "2");
                    } else {
                        Toast.makeText(appContext, "您未安装微信客户端，请先下载安装！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    boolean sina = shareApi.isInstall(this, SHARE_MEDIA.SINA);
                    if (sina) {
                        umengAuthorize(SHARE_MEDIA.SINA, "3");
                    } else {
                        Toast.makeText(appContext, "您未安装微博客户端，请先下载安装！", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    private final int messageLogin = 1002;
    /**
     * Bound to the main looper, so login results are handled on the UI thread. messageLogin (1002)
     * is the only what value sent to it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case messageLogin:
                    // The map is the one filled by onComplete, with the "type" entry added there.
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    // 只记录字段名，授权结果中含有令牌
                    final String keys = map.keySet().toString();
                    final String iconUrl = map.get("iconurl");
                    final String uid = map.get("uid");//openid
                    final String type = map.get("type");

                    // The name is decoded with UserInfoUtils before it is sent to the page.
                    final String name = UserInfoUtils.decode(map.get("name"));

                    // handleMessage already runs on the main thread, so runOnUiThread runs this
                    // block immediately.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("==run方法==", keys);
                            Log.e("iconUrl", iconUrl);
                            Log.e("name", name.toString());
                            Log.e("type", type);


                            // Each value goes through toJsString before being joined into the
                            // call. The argument order is icon, name, uid, type.
                            pageView.loadUrl("javascript:LoginCallback(" + toJsString(iconUrl) + "," + toJsString(name) + ","
                                    + toJsString(uid) + "," + toJsString(type) + ")");


                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };


    public void umengAuthorize(SHARE_MEDIA share_media, final String type) {


        // onComplete adds "type" to the map and hands it to the handler instead of touching views.
        // onError and onCancel only show a toast.
        shareApi.getPlatformInfo(this, share_media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Log.e("AAA", "onStart");
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                Message message = Message.obtain();
                map.put("type", type);
                message.obj = map;
                message.what = messageLogin;
                handler.sendMessage(message);

                Log.e("AAA", "onComplete");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                Log.e("AAA", "onError");
                Toast.makeText(appContext, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                Log.e("AAA", "onCancel");
                Toast.makeText(appContext, "取消登录", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 跳转绑定手机页面
     */
    @JavascriptInterface
    public void toBindPhone(String params, String params1) {
        if (TextUtils.equals(params, "toBindPhonePage")) {
            // params1 is passed to BindPhoneActivity as its tag.
            finish();
            Intent intent = new Intent(this, BindPhoneActivity.class);
            intent.putExtra("tag", params1);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the UMShareAPI instance that initContent obtained.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", "完成回调");
        // Forwards the result to UMShareAPI, which needs it to deliver callbacks to the
        // UMAuthListener used in umengAuthorize.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
