/*
 * Opens the web address passed in the intent extra id inside the inherited pageView, and follows
 * every link in that same view. The address is loaded only when its scheme is http or https; any
 * other value, or none, leaves the view empty.
 */
package cn.garrotro.sunjk.home;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.garrotro.base.BaseShareActivity;

/**
 * 外链页面
 *
 */
public class LinkActivity extends BaseShareActivity{

    @Override
    public void initContent() {
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        String id=getIntent().getStringExtra("id");
        Log.e("id=", "" + id);
        pageView.setWebChromeClient(new WebChromeClient());
        pageView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        if (isWebUrl(id)) {
            pageView.loadUrl(id);
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
