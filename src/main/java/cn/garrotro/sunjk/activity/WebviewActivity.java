/*
 * Hosts a WebView that is built in code and opened on the device page for the device_sn extra. It
 * watches each navigation for a result URL and reports back to the caller through one deliver
 * call, which finishes the screen.
 */
package cn.garrotro.sunjk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalvovio.core.lib.MiaoCoreApp;

/**
 * 网页绑定：打开设备厂商的绑定页（健康 SDK 的设备页）。页面绑定结束时跳转到带 bind_result
 * （1 成功，-1 失败）和 device_no 的地址，本页以 RESULT_OK 返回 result 与 device_no；页面出错时 result 为 2.
 */
public class WebviewActivity extends AppCompatActivity {

    /**
     * Set by the first deliver. A page error after a result, or a second result URL, cannot reset
     * the result or call finish again.
     */
    private boolean delivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Both overridden callbacks sit inside the wrapper that MiaoCoreApp returns.
        webView.setWebViewClient(MiaoCoreApp.wrapWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets ordinary navigations load. Returning true stops the WebView
                // from loading the result URL itself.
                return onBindResult(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error ends the screen with result 2 and a null device_no.
                deliver(2, null);
            }
        }));
        MiaoCoreApp.loadDeviceWebPage(webView, getIntent().getStringExtra("device_sn"), null);
    }

    private boolean onBindResult(String url) {
        Uri uri = Uri.parse(url);
        String result = uri.getQueryParameter("bind_result");
        if (result == null) {
            return false;
        }
        // Only "1" counts as success. Any other value, "0" included, becomes -1. For example,
        // "...?bind_result=1&device_no=X" returns result 1 and device_no "X".
        deliver("1".equals(result) ? 1 : -1, uri.getQueryParameter("device_no"));
        return true;
    }

    private void deliver(int result, String deviceNo) {
        if (delivered) {
            return;
        }
        delivered = true;
        Intent data = new Intent();
        data.putExtra("result", result);
        data.putExtra("device_no", deviceNo);
        setResult(RESULT_OK, data);
        finish();
    }
}
