/*
 * Wraps a caller-supplied WebViewClient and forwards each overridden callback to it unchanged,
 * returning whatever the delegate returns. A null delegate is replaced by a plain WebViewClient,
 * so every forwarded call has a target and then behaves like the platform default. Callbacks that
 * aren't overridden here run WebViewClient's own default on this wrapper and never reach the
 * delegate.
 */
package cn.jalvovio.core.lib.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 功能：包装调用方的 WebViewClient，回调全部转给它
 */
public class MiaoCoreWebViewClient extends WebViewClient {
    private final WebViewClient delegate;

    public MiaoCoreWebViewClient(WebViewClient delegate) {
        // The replacement happens once, in the constructor, so no forwarding method has to check
        // for null.
        this.delegate = delegate != null ? delegate : new WebViewClient();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return delegate.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // This older string-URL form is forwarded separately, so a delegate that overrides only
        // this form is still reached when the platform calls it directly.
        return delegate.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        delegate.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        delegate.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        delegate.onLoadResource(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A null result from the delegate lets the WebView load the resource itself.
        return delegate.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        delegate.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        delegate.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The delegate decides whether to proceed or cancel through the handler; with a plain
        // WebViewClient delegate, the default cancels the load.
        delegate.onReceivedSslError(view, handler, error);
    }
}
