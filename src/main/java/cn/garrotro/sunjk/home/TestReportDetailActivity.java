/*
 * Displays one examination report in a WebView under a fixed title bar with a back button. The
 * report comes from the report server when a filename extra is given, and otherwise from the url
 * extra rendered as inline HTML. initContent must inflate the layout before initViews looks up its
 * views, and initViews must run before the back button listener is set.
 */
package cn.garrotro.sunjk.home;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.sunjk.R;

public class TestReportDetailActivity extends BaseShareActivity {

    private ImageView backButton;
    private TextView titleView;

    private String pageUrl;
    private String fileName;
    private String reportBaseUrl = "http://reports.example:20060/report/getReport.html";

    @Override
    public void initContent() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_test_report_detail,null,false);
        rootView.addView(layout);
        pageUrl = getIntent().getStringExtra("url");
        // A missing url extra becomes an empty string, which renders a blank page when no filename
        // is given.
        if (pageUrl == null) {
            pageUrl = "";
        }
        fileName = getIntent().getStringExtra("filename");
        initViews();
        markReloadAfterResult();
    }


    // 返回按钮关闭页面。
    private void markReloadAfterResult(){
        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }
        );
    }

    private void initViews(){
        backButton = (ImageView) findViewById(R.id.imgView_back);
        titleView = (TextView) findViewById(R.id.device_title);
        titleView.setText("体检报告");

        CookieManager.getInstance().setAcceptCookie(true);

        pageView.getSettings().setUseWideViewPort(true);
        pageView.getSettings().setLoadWithOverviewMode(true);
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // A filename wins over the url extra: for "a b.pdf" the request ends in
        // ?filename=a%20b.pdf. Otherwise pageUrl is HTML content, not an address.
        if (fileName != null) {
            pageView.loadUrl(reportBaseUrl + "?filename=" + Uri.encode(fileName));
        } else {
            pageView.loadDataWithBaseURL(null,pageUrl,"text/html","utf-8",null);
        }
        Log.e("最长的字符串页面：",pageUrl);
        pageView.addJavascriptInterface(this, "testReportPage");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        pageView.setWebViewClient(new WebViewClient());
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
