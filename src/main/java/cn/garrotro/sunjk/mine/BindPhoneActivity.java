/*
 * Shows a phone-binding page whose URL carries the launching intent's "tag" extra as the arg query
 * value, and exposes this activity to it as "bindPhonePage". The page can close the screen, move
 * on to TabActivity, or call finishPersonal to close the recorded PersonalActivity. The stored
 * launch tag later decides whether closing also opens GuideActivity.
 */
package cn.garrotro.sunjk.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.sunjk.activity.TabActivity;

public class BindPhoneActivity extends BaseShareActivity {

    private String url = "file:///android_asset/www/pages/loginAndReg/bindPhone.html";
    private String phoneNumber;

    @Override
    public void initContent() {
        tag = getIntent().getStringExtra("tag");
        // 允许js自动打开窗口
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // For example, launch tag "0" loads bindPhone.html?arg=0, and a missing extra gives
        // "?arg=null".
        url = url + "?arg=" + tag;
        pageView.loadUrl(url);
        pageView.addJavascriptInterface(this, "bindPhonePage");
    }

    /**
     * Set from the intent in initContent; backs reads it as this.tag because its own parameter has
     * the same name.
     */
    private String tag;
    @JavascriptInterface
    public void backs(String tag) {
        if (TextUtils.equals(tag, "back")) {
            finish();
            // This checks the launching intent's "tag" field, not the parameter. "1" opens
            // GuideActivity after closing. Every other value, or none, only closes.
            if("1".equals(this.tag)){
                startActivity(new Intent(BindPhoneActivity.this, GuideActivity.class));
            }else if("0".equals(this.tag)){
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // System back closes through super and then runs the same path as the page's back action,
        // so a launch tag of "1" also opens GuideActivity here.
        backs("back");
    }
    @JavascriptInterface
    public void toTabActivity(String tag) {
        // Only the exact signal "toTabActivity" closes this screen and opens TabActivity.
        if (TextUtils.equals(tag, "toTabActivity")) {
            finish();
            startActivity(new Intent(BindPhoneActivity.this, TabActivity.class));
        }
    }

    @JavascriptInterface
    public void toGuidePage(String tag) {
        if (TextUtils.equals(tag, "toGuidePage")) {
        }
    }

    @JavascriptInterface
    public void finishPersonal(String tag) {
        if (TextUtils.equals(tag, "finish")) { 
            // On "finish", closes the PersonalActivity instance if one is recorded; this activity
            // itself stays open.
            PersonalActivity.markReloadAfterResult();
        }
    }
}
