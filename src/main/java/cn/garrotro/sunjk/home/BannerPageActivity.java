/*
 * Shows a web page whose address arrives in the "linkUrl" intent extra inside the inherited
 * pageView, with a header holding a title, a progress bar and a back button. initContent inflates
 * the layout into rootView and hands off to setupWebView, which finds the header views, configures
 * pageView, attaches the clients and starts the load. The chrome client keeps the header in step
 * with the page: it moves the progress bar while loading and copies each received page title into
 * the header. The back button walks the WebView history first and closes the screen only when
 * there is nothing to go back to.
 */
package cn.garrotro.sunjk.home;

import android.net.http.SslError;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.sunjk.R;

public class BannerPageActivity extends BaseShareActivity {
    private TextView titleView;
    private ProgressBar progressBar;
    private ImageView backButton;
    private String linkUrl;
    @Override
    public void initContent() {

        // Inflated with a null parent and then added to rootView by hand, so the header views live
        // under rootView and can be looked up there.
        LinearLayout layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.activity_banner_page, null, false);
        rootView.addView(layout);

        linkUrl = getIntent().getStringExtra("linkUrl");
        // Must run before the listener below is set, because backButton is only assigned inside
        // setupWebView.
        setupWebView(rootView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageView.canGoBack()) {
                    pageView.goBack();
                }else {
                    finish();
                }
            }
        });
    }

    private void setupWebView(LinearLayout layout) {
        titleView = (TextView) layout.findViewById(R.id.title);
        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar_banner);
        backButton = (ImageView) layout.findViewById(R.id.imgView_back);
        // Lets the page's viewport meta tag set the layout width instead of the WebView's own
        // width.
        pageView.getSettings().setUseWideViewPort(true);
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // setMixedContentMode exists only from API 21, so older devices keep their default
        // mixed-content handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pageView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        pageView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();//SSL证书错误时停止加载
            }
        });

        pageView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A value of 100 means the load finished and the bar is hidden; any other value,
                // such as 40, shows the bar at 40.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    progressBar.setProgress(newProgress);//设置进度值
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null title leaves the previous header text in place.
                if (title != null) {
                    titleView.setText(title);
                }
            }


            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });


        pageView.loadUrl(linkUrl);
    }


}
