/*
 * Shows the bundled health-assessment page from the app assets in the inherited pageView. It
 * registers itself with page scripts as healthTestPage, so the page can close the screen by
 * calling back with the exact string "back".
 */
package cn.garrotro.sunjk.home;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import cn.garrotro.base.BaseShareActivity;

/***
 * @attention 健康评测界面
 *
 */
public class HealthTest extends BaseShareActivity{
    /*界面路径*/
    private String pageUrl="file:///android_asset/www/pages/home/healthtest.html";
    @Override
    public void initContent() {
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(pageUrl);
        pageView.setWebViewClient(new WebViewClient());
        pageView.addJavascriptInterface(this, "healthTestPage");
    }

    @JavascriptInterface
    public void back(String str){
        if(TextUtils.equals(str,"back")){
            this.finish();
        }
    }
}
