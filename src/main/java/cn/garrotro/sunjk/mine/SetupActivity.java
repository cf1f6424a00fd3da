/*
 * Settings page registered as "settingPage". Logging out removes the QQ, WeChat and Sina
 * authorizations, sets loginFlag to false, opens LoginActivity with tag "0" and finishes. The page
 * can also start an update check through SessionManager or remove named preference keys.
 */
package cn.garrotro.sunjk.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.sunjk.activity.LoginActivity;
import cn.garrotro.sunjk.support.ActivityUtils;
import cn.garrotro.sunjk.support.PrefUtils;
import cn.garrotro.sunjk.support.SessionManager;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class SetupActivity extends BaseShareActivity {

    private String url = "file:///android_asset/www/pages/mine/mysetting.html";

    @Override
    public void initContent() {
        ActivityUtils.addActivity(this);
        // 允许js自动打开窗口
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(url);
        pageView.addJavascriptInterface(this, "settingPage");
    }

    @JavascriptInterface
    public void back(String tag) {
        if (TextUtils.equals(tag, "back")) {
            finish();
        }
    }

    @JavascriptInterface
    public void toActivity(String tag) {
        if (TextUtils.equals(tag, "setting")) {
            UMShareAPI umShareAPI = UMShareAPI.get(this);

            // No listener is passed, so the login screen opens without waiting for these removals
            // to finish.
            umShareAPI.deleteOauth(this, SHARE_MEDIA.QQ, null);//qq删除授权
            umShareAPI.deleteOauth(this, SHARE_MEDIA.WEIXIN, null);//微信删除授权
            umShareAPI.deleteOauth(this, SHARE_MEDIA.SINA, null);    //微博删除授权
            // Cleared before LoginActivity starts, so the flag is already false when the login
            // screen opens.
            PrefUtils.putBoolean(this,"loginFlag", false);
            Intent intent = new Intent(SetupActivity.this, LoginActivity.class);
            intent.putExtra("tag","0");
            startActivityForResult(intent, 100);
            finish();
        }
    }


    /**
     * 检查版本更新
     */
    @JavascriptInterface
    public void checkVersion(String tag) {
        Log.e("tag", tag);
        if (TextUtils.equals(tag, "check")) {
            // Only "check" starts an update check on the SessionManager singleton.
            SessionManager.getInstance().checkUpdate(this, true);
        }
    }


    /**
     * 清除用户信息
     */
    @JavascriptInterface
    public void cleanUserInfo(String tag) {
        // Removes whatever key the page names without checking it, then removes loginFlag as well;
        // for example, cleanUserInfo("token") clears both "token" and "loginFlag".
        PrefUtils.remove(this, tag);
        PrefUtils.remove(this,"loginFlag");
    }
}
