/*
 * Hosts a web page named by the "linkUrl" extra inside its own layout, with a back button, a share
 * button, a title and a progress bar. Before loading, a placeholder token in the address is
 * replaced by the stored user id, encoded with UrlCodec. The page calls back through the
 * "activityPage" bridge to open the share dialog, show or hide the share button, or go home.
 * Native events travel the other way as JavaScript calls: a shake runs shake1() and a successful
 * share runs onWechatShareSucc(). The shake detector is started in onResume and stopped in
 * onPause, so it only listens while this screen is in front.
 */
package cn.garrotro.sunjk.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.log.Logger;
import cn.garrotro.web.WhiteListWebViewClient;
import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.support.PrefUtils;
import cn.garrotro.sunjk.support.ShakeDetector;
import cn.garrotro.sunjk.support.UrlCodec;

/**
 * 活动网页页面
 */
public class GuideActivity extends BaseShareActivity implements OnClickListener {

    /**
     * 进度条控件配置
     */
    private ProgressBar progressBar;
    private TextView titleView;
    private ImageView backButton;
    private ImageView shareButton;
    private ShakeDetector shakeDetector;

    private String linkUrl;//请求加载的URL

    @Override
    public void initContent() {
        // Inflated without a parent and then added to rootView from the base class. Controls are
        // looked up in this layout, except the title, which is searched from rootView.
        LinearLayout guideLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.activity_guide, null, false);
        rootView.addView(guideLayout);
        backButton = (ImageView) guideLayout.findViewById(R.id.imgView_back);
        backButton.setOnClickListener(this);
        shareButton = (ImageView) guideLayout.findViewById(R.id.imgView_share);
        backButton.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.title);
        progressBar = (ProgressBar) guideLayout.findViewById(R.id.progressBar1);

        // getStringExtra returns null when the extra is absent, and the contains call below would
        // then throw, so every caller must pass "linkUrl".
        linkUrl = getIntent().getStringExtra("linkUrl");

        // String.replace swaps every occurrence. For example, "a?uid=APPUserIDPH" becomes "a?uid="
        // followed by the encoded id.
        if (linkUrl.contains("APPUserIDPH")) {
            String userId = PrefUtils.getString(this, "userId");
            if (TextUtils.isEmpty(userId)) {
                // Opening LoginActivity does not stop this method; the page is still loaded below
                // with whatever id was read. Tag "1" makes LoginActivity set result 201 and open
                // TabActivity after a successful login.
                startActivity(new Intent(this,LoginActivity.class).putExtra("tag", "1"));
            }
            Logger.error("===userId=>" + userId);

            linkUrl = linkUrl.replace("APPUserIDPH", UrlCodec.encode(userId));
        }
        markReloadAfterResult();

        shakeDetector = new ShakeDetector(this);
        // Each shake is pushed into the page by calling its shake1() function. It fires only
        // between start() in onResume and stop() in onPause.
        shakeDetector.setShakeListener(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                Logger.error("=====摇一摇=====");
                pageView.loadUrl("javascript:shake1()");
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        shakeDetector.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        shakeDetector.stop();
    }

    private void markReloadAfterResult() {

        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


        pageView.loadUrl(linkUrl);

        // Registers this activity as window.activityPage so the page's script can call the
        // @JavascriptInterface methods below.
        pageView.addJavascriptInterface(this, "activityPage");

        pageView.setWebViewClient(new WhiteListWebViewClient());//处理打开新Url事件
        // ProgressChromeClient drives progressBar and titleView from the page's load progress and
        // title.
        pageView.setWebChromeClient(new ProgressChromeClient());//通知加载进度及相关页面事件，如标题

    }

    @JavascriptInterface
    public void shake() {
    }

    /**
     * 调用分享面板
     *
     * @param type       分享类型 link,image
     * @param title      title 分享title
     * @param content    content 分享内容
     * @param sharePic   sharePic 分享图片链接
     * @param shareLink  shareLink 分享链接
     */
    @JavascriptInterface
    public void share(final String type, final String title, final String content, final String sharePic, final String shareLink) {
        // Bridge methods run off the UI thread, so the dialog or toast is posted with
        // runOnUiThread. With "link", the title, content, link and picture are passed on, with the
        // link placed before the picture. With "image", only sharePic is used. Any other type,
        // including null, shows an error toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        if ("link".equals(type)) {
            showShareDialog(title, content, shareLink, sharePic);
        } else if ("image".equals(type)) {
            showShareDialogForPic(sharePic);
        } else {
            Toast.makeText(context, "分享参数错误", Toast.LENGTH_LONG).show();
        }
            }
        });
    }

    /**
     * 分享回调
     */
    @Override
    public void onShareSuccess() {
        super.onShareSuccess();
        // Tells the page that a share succeeded once the base class reports success.
        pageView.loadUrl("javaScript:onWechatShareSucc()");
    }

    /**
     * 跳转到app各模块
     */
    @JavascriptInterface
    public void toActivity(String address) {
        // Only "homepage" is recognised; any other address does nothing.
        if (TextUtils.equals(address, "homepage")) {
            startActivity(new Intent(this, TabActivity.class));
            finish();
        }
    }

    /**
     * 控制分享按钮的显示
     */
    @JavascriptInterface
    public void showShare(final String params, final String type, final String title, final String content, final String imageUrl, final String link) {
        Logger.error("showShare======>" + params);
        // A null or empty params hides the share button.
        if (params == null || params.equals("")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareButton.setVisibility(View.GONE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int visible;
                    // Text that is not a number counts as 0, so only values that parse to 1, such
                    // as "1" or "01", show the button; "2" or "abc" hide it.
                    try {
                        visible = Integer.parseInt(params);
                    } catch (NumberFormatException e) {
                        visible = 0;
                    }
                    if (visible == 1) {
                        shareButton.setVisibility(View.VISIBLE);
                        // Each call replaces the click listener, so the button shares the values
                        // from the latest showShare call. Clicking goes through share, which posts
                        // to the UI thread again.
                        shareButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                share(type, title, content, imageUrl, link);
                            }
                        });
                    } else {
                        shareButton.setVisibility(View.GONE);
                    }
                }
            });

        }

    }

    /**
     * 控件事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgView_back:
                // The on-screen back button steps back through the web view's history first and
                // closes the screen only when there is no earlier page.
                if (!pageView.canGoBack()) {
                    finish();
                } else {
                    pageView.goBack();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key ignores web history: it opens TabActivity and finishes this
        // screen, and the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToHome();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goToHome(){
        startActivity(new Intent(this, TabActivity.class));
        finish();
    }


    private class ProgressChromeClient extends WebChromeClient {
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it at that value, for example 40.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A null title leaves the previous text in place.
            if (title != null) {
                titleView.setText(title);
            }
        }
    }

}
