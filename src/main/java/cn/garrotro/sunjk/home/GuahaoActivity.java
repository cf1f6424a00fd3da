/*
 * Shows a fixed remote booking page in the inherited pageView, with a header titled "一键挂号", a
 * progress bar and a back button. The back button first steps back through the WebView history and
 * finishes the activity once there is none. The page can also close the screen itself through the
 * "guahaoPage" JavaScript bridge.
 */
package cn.garrotro.sunjk.home;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.sunjk.R;

public class GuahaoActivity extends BaseShareActivity {
    private ProgressBar progressBar;//进度条
    private ImageView backButton;
    private TextView titleView;
    private String url = "http://alipay.wappartner.haodf.com/index/hospitallistbyarea?service=booking";

    @Override
    public void initContent() {
        LinearLayout layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.activity_guahao, null, false);
        rootView.addView(layout);

        // The lookups must come before markReloadAfterResult, which attaches a listener to
        // backButton.
        progressBar = (ProgressBar)layout.findViewById(R.id.progressBar1);
        backButton = (ImageView) layout.findViewById(R.id.imgView_back);
        titleView = (TextView)layout.findViewById(R.id.device_title);
        titleView.setText("一键挂号");
        markReloadAfterResult();
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(url);
        pageView.addJavascriptInterface(this, "guahaoPage");
        // A plain WebViewClient makes link clicks load inside this WebView rather than being
        // handed to another app.
        pageView.setWebViewClient(new WebViewClient());
        pageView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Finished loads hide the bar; any other value shows it at that value.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    progressBar.setProgress(newProgress);//设置进度值
                }
            }
        });
    }

    /**
     * Only wires the back button: with no history left it finishes the activity, otherwise it goes
     * back one page.
     */
    private void markReloadAfterResult() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!pageView.canGoBack()) {
                    GuahaoActivity.this.finish();
                }else {
                    pageView.goBack();
                }
            }
        });
    }

    /**
     * Called from page script as guahaoPage.back("back"); any other argument is ignored.
     */
    @android.webkit.JavascriptInterface
    public void back(String data) {
        if (TextUtils.equals(data, "back")) {
            GuahaoActivity.this.finish();
        }
    }


}
