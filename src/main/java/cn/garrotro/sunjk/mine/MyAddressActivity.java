/*
 * Shows the address page as "myAddressPage", whose only call back into Java closes the screen on
 * "back".
 */
package cn.garrotro.sunjk.mine;

import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.garrotro.base.BaseShareActivity;

public class MyAddressActivity extends BaseShareActivity {

    private String url = "file:///android_asset/www/pages/mine/myaddress.html";

    @Override
    public void initContent() {
        // Scroll bars are drawn over the content at the view's edge rather than taking layout
        // space.
        pageView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        pageView.loadUrl(url);
        pageView.addJavascriptInterface(this, "myAddressPage");
    }

    @JavascriptInterface
    public void back(String tag) {
        if (TextUtils.equals(tag, "back")) {
            finish();
        }
    }
}
