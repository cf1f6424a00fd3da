/*
 * Loads the change-phone page and exposes this activity to its scripts as "changePhonePage", so
 * the page can close the screen or open BindPhoneActivity.
 */
package cn.garrotro.sunjk.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.garrotro.base.BaseShareActivity;

public class ChangePhoneActivity extends BaseShareActivity {

    private String url = "file:///android_asset/www/pages/mine/changephone.html";
    private String phoneNumber;

    @Override
    public void initContent() {
        // 允许js自动打开窗口
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(url);
        pageView.addJavascriptInterface(this, "changePhonePage");
    }

    @JavascriptInterface
    public void back(String tag) {
        if (TextUtils.equals(tag, "back")) {
            finish();
        }
    }

    @JavascriptInterface
    public void toBindPhone(String tag) {
        if (TextUtils.equals(tag, "toBindPhone")) {
            Intent intent = new Intent(ChangePhoneActivity.this, BindPhoneActivity.class);
            // Launch tag "0" makes BindPhoneActivity only close on back rather than go on to
            // GuideActivity; this screen stays open beneath it.
            intent.putExtra("tag", "0");
            startActivity(intent);
        }
    }
}
