/*
 * Hosts an onboarding step page under the name "guidepage". Through it the page can close the
 * screen, store string pairs in the "user" SharedPreferences file, or finish and open TabActivity
 * with a "toHome" extra of "home".
 */
package cn.garrotro.sunjk.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.log.Logger;
import cn.garrotro.sunjk.activity.TabActivity;

public class GuideActivity extends BaseShareActivity {

    private String url = "file:///android_asset/www/pages/loaders/stepone.html";

    @Override
    public void initContent() {
        // 允许js自动打开窗口
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(url);
        pageView.addJavascriptInterface(this, "guidepage");
    }

    @JavascriptInterface
    public void backs(String back) {
        if (TextUtils.equals(back, "back")) {
            finish();
        }
    }

    @JavascriptInterface
    public void toTabActivity(String tag) {
        Logger.error("=============tag=========>"+ tag);
        // Only "finish" acts; every tag is logged first, including ones that are ignored.
        if (TextUtils.equals(tag, "finish")) {
            finish();
            final Intent intent = new Intent(this, TabActivity.class);
            // With CLEAR_TOP, if a TabActivity is already in the task, the activities above it are
            // cleared instead of stacking on top of it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("toHome", "home");
            startActivity(intent);
        }
    }

    @JavascriptInterface
    public void getUser(String tag,String key,String value) {
        Log.e("getUser",tag+key+value);
        // Only the tag "user" writes; the pair goes into the private "user" file (mode 0), and
        // commit() writes synchronously on the calling script thread.
        if(TextUtils.equals(tag , "user")){
            SharedPreferences sp = getSharedPreferences("user", 0);
            SharedPreferences.Editor editor = sp.edit();
            Log.e("key",key);
            Log.e("value",value);
            editor.putString(key, value);
            editor.commit();
        }
        
    }

}
