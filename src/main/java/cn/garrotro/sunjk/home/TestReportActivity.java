/*
 * Shows the bundled test report list page and exposes this activity to it as testReportPage. When
 * the page calls in with a matching key, the activity opens TestReportDetailActivity or closes
 * itself.
 */
package cn.garrotro.sunjk.home;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.garrotro.base.BaseShareActivity;

public class TestReportActivity extends BaseShareActivity {

    private String testReportUrl = "file:///android_asset/www/pages/home/testReport/testReport.html";

    @Override
    public void initContent() {
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(testReportUrl);
        pageView.addJavascriptInterface(this,"testReportPage");
    }

    @JavascriptInterface
    public void toActivity(String page,String filename){
        Log.e("fileName",filename);
        // The detail activity loads its report from the server by this filename, which takes
        // precedence over any url extra.
        if(TextUtils.equals(page,"toTestReportDetailActivity")){
            Intent intent = new Intent(this,TestReportDetailActivity.class);
            intent.putExtra("filename",filename);
            startActivity(intent);
        }
    }

    /**
     * 检验报告
     */
    @JavascriptInterface
    public void toTestReportPage(String page){
        // No extras are sent here, so the detail activity finds neither filename nor url and
        // renders an empty HTML string.
        if(TextUtils.equals(page,"toPostReport1")){
            Intent intent = new Intent(this,TestReportDetailActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 检验报告
     */
    @JavascriptInterface
    public void toTestReportPage1(String page,String url){
        if(TextUtils.equals(page,"toPostReport1")){
            Intent intent = new Intent(this,TestReportDetailActivity.class);
            // The detail activity treats url as HTML markup and loads it directly into its
            // WebView.
            intent.putExtra("url",url);
            startActivity(intent);
        }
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
