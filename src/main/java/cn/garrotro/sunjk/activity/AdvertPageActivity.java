/*
 * Shows a bundled local HTML page in the inherited web view and exposes this activity to its
 * script as "bindPhonePage"; when the page calls start with "start", this screen closes and
 * TabActivity opens.
 */
package cn.garrotro.sunjk.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.garrotro.base.BaseShareActivity;

/**
 * Desc:广告页
 */
public class AdvertPageActivity extends BaseShareActivity {

    private Context appContext;
    private String startUrl = "file:///android_asset/www/pages/loaders/stepone.html";

    @Override
    public void initContent() {
        appContext = getApplicationContext();
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(startUrl);
        pageView.addJavascriptInterface(this,"bindPhonePage");
    }

    @JavascriptInterface
    public void start(String params){
        if(TextUtils.equals(params,"start")){
            finish();
            startActivity(new Intent(this,TabActivity.class));
        }
    }
}
