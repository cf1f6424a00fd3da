/*
 * Shows one of two bundled enterprise welfare pages, chosen by the tag extra, and lets the page
 * close the activity through the welfarePage bridge.
 */
package cn.garrotro.sunjk.home;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.garrotro.base.BaseShareActivity;

public class WelfareActivity extends BaseShareActivity {

    private String welfareUrl = "file:///android_asset/www/pages/home/enterpriseWelfare/enterpriseWelfare.html";
    private String peopleAuthUrl = "file:///android_asset/www/pages/home/enterpriseWelfare/peopleAuthentication.html";
    private String tag;
    @Override
    public void initContent() {

        tag = getIntent().getStringExtra("tag");
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Tag "1" loads the welfare page and "0" the people authentication page, matching what
        // HomeActivity sends; any other value loads nothing.
        if (tag.equals("1")){
            pageView.loadUrl(welfareUrl);
        }else if (tag.equals("0")){
            pageView.loadUrl(peopleAuthUrl);
        }


        pageView.addJavascriptInterface(this,"welfarePage");
    }



    /**
     * back按钮
     */
    @JavascriptInterface
    public void back(String back){
        if(TextUtils.equals(back,"back")){
            finish();
        }
    }
}
