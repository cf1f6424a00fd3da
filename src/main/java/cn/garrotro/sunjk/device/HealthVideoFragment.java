/*
 * Shows a web page of health videos in the fragment's pageView, addressed by a base URL plus the
 * stored user id, and mirrors page state into native controls. After each page finishes loading,
 * HealthVideoWebViewClient injects scripts that call back into JsBridge with the page HTML, the
 * title and the share meta tags. Those callbacks store share data and toggle the share button on
 * the UI thread. The share button then builds a web share from the current URL and the stored
 * fields. VideoChromeClient drives the progress bar and hands fullscreen video to showCustomView
 * and hideCustomView, which add and remove a black container on the window decor.
 */
package cn.garrotro.sunjk.device;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.base.BaseLinearFragment;
import cn.garrotro.log.Logger;
import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.dialog.ShareDialog;
import cn.garrotro.sunjk.support.PrefUtils;
import cn.garrotro.sunjk.support.ScreenUtils;
import cn.garrotro.sunjk.support.UrlCodec;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Html标准：
 * 是否显示分享 注入代码：
 * <p>
 * $('head').append('<meta name="shareFlag" content="0">');
 * 内容：1、显示 0、不显示
 * 分享图片 注入代码：
 * <p>
 * $('head').append('<meta name="shareImageUrl" content="图片地址">');
 * <p>
 * 分享描述 注入代码：
 * $('head').append('<meta name="shareDescription" content="啊啊啊">');
 */
public class HealthVideoFragment extends BaseLinearFragment {
    public static final int SOURCE_TYPE = 11;

    private ImageView backButton;
    private ImageView shareButton;

    /**
     * A single shared instance, used both to place the video view inside the fullscreen container
     * and to place that container on the decor view.
     */
    protected static final FrameLayout.LayoutParams MATCH_PARENT_PARAMS =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    private ProgressBar progressBar;

    private TextView titleView;

    /**
     * Rebuilt from baseUrl plus the encoded user id in initContent and in onResume. The back
     * button's visibility and behaviour depend on the loaded URL exactly equalling this string.
     */
    private String homeUrl;
    private String pageTitle;
    private String userId;
    private String baseUrl = "https://app.example/sunhealthy-api/share/appVideo/index.html?userid=";
    /**
     * Set from outside through setNeedsReload and consumed once in onResume, which clears it
     * before reloading so that later resumes do not reload again.
     */
    private boolean needsReload = false;

    /**
     * shareDesc, sharePicUrl and pageTitle are filled by page callbacks and are not reset between
     * pages. They stay null until a page supplies them and otherwise keep the last value
     * delivered.
     */
    private String shareDesc;
    //分享界面弹出框
    ShareDialog shareDialog = null;
    private String sharePicUrl;
    /**
     * Rebuilt on every showShareDialog call. The platform click handlers read this field at tap
     * time.
     */
    UMWeb shareMedia;

    @Override
    public void initContent() {
        // rootLayout and pageView come from the base fragment. The views must be found before
        // bindClickListeners, which dereferences the buttons.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.activity_healthvideo, null, false);
        rootLayout.addView(layout);
        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
        backButton = (ImageView) layout.findViewById(R.id.imgView_back);
        shareButton = (ImageView) layout.findViewById(R.id.imgView_share);
        titleView = (TextView) layout.findViewById(R.id.device_title);
        titleView.setText("名医讲堂");
        bindClickListeners();

        WebSettings webSettings = pageView.getSettings();

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //支持js
        pageView.addJavascriptInterface(new JsBridge(), "java_obj");
        pageView.setWebViewClient(new HealthVideoWebViewClient());
        pageView.setWebChromeClient(new VideoChromeClient());

        // The stored user id is URL-encoded before it is appended, so characters that are special
        // in a query cannot break the address.
        userId = PrefUtils.getString(getActivity(), "userId");
        Logger.error("====HealthVideoFragment===onceate===userId=>" + userId);
        homeUrl = baseUrl + UrlCodec.encode(userId);
        Logger.error("===url:" + homeUrl);
        pageView.loadUrl(homeUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Leaves a landscape request untouched and pins every other orientation to portrait.
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (needsReload) {
            needsReload = false;
            userId = PrefUtils.getString(getActivity(), "userId");
            Logger.error("====HealthVideoFragment===userId=>" + userId);
            homeUrl = baseUrl + UrlCodec.encode(userId);
            Logger.error("===url:" + homeUrl);
            pageView.loadUrl(homeUrl);
        }
    }

    public void setNeedsReload(boolean needsReload) {
        this.needsReload = needsReload;
    }

    /**
     * Matches on scheme and host only, case-insensitively, and ignores path and query. A same-host
     * link with another path counts as home, while an http link to an https home does not. A
     * target with no host never matches, because equalsIgnoreCase(null) is false.
     */
    private boolean isHomeSite(String url) {
        Uri home = Uri.parse(baseUrl);
        Uri target = Uri.parse(url);
        return home.getHost() != null
                && home.getScheme() != null
                && home.getScheme().equalsIgnoreCase(target.getScheme())
                && home.getHost().equalsIgnoreCase(target.getHost());
    }

    private void bindClickListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back only when the current page is not the home URL, so the history never
                // unwinds past the start page.
                if (!pageView.getUrl().equals(homeUrl)) {
                    pageView.goBack();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //对分享界面进行弹出
                showShareDialog(pageTitle, shareDesc, sharePicUrl);
            }
        });
    }

    //当前webview加载的页面不包含分享就使按钮隐藏
    //使用js与本地代码交互：添加js接口类，使用此方法时，必须加上@JavascriptInterface注解
    public final class JsBridge {
        /** The page's back("back") reaches the fragment through the registered java_obj. */
        @JavascriptInterface
        public void back(String back) {
            // Forwards the argument unchanged, so only the exact string "back" finishes the
            // activity.
            HealthVideoFragment.this.back(back);
        }

        @JavascriptInterface
        public void showShare(final String flag) {
            // Bridge methods are invoked off the main thread, so every view change is posted
            // through runOnUiThread. Only the value 1 shows the button. Null, empty, non-numeric
            // input such as "abc", and any other number such as "0" all hide it.
            if (flag == null || flag.equals("")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareButton.setVisibility(View.GONE);
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int value;
                        try {
                            value = Integer.parseInt(flag);
                        } catch (NumberFormatException e) {
                            shareButton.setVisibility(View.GONE);
                            return;
                        }
                        if (value == 1) {  //根据相关标志展示或者隐藏分享按钮
                            shareButton.setVisibility(View.VISIBLE);
                        } else {
                            shareButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void sharePic(String picUrl) {
            // Only stores the value, so no hop to the UI thread is needed.
            sharePicUrl = picUrl;
        }

        @JavascriptInterface
        public void getTitle(final String title) {
            // The field is written on the bridge thread and the title view is updated on the UI
            // thread.
            pageTitle = title;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(title);
                }
            });
        }

        @JavascriptInterface
        public void shareDescription(final String shareDescription) {
            shareDesc = shareDescription;
        }

        @JavascriptInterface
        public void getHtml(final String html) {
            // If the page has no shareFlag meta tag, the injected showShare script throws on the
            // null query result and never calls back. This check is therefore what hides the
            // button on such pages.
            if (!html.contains("shareFlag")) {
                //说明这个页面是没有分享按钮的
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareButton.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    //友盟分享回调
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Log.e("==share==", "onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Log.e("==share==", "onResult");
            // The toasts report the share's outcome: success, failure with the throwable's
            // message, or cancellation.
            Toast.makeText(getActivity(), "分享成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            Toast.makeText(getActivity(), "失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

            Toast.makeText(getActivity(), "取消了", Toast.LENGTH_LONG).show();
        }
    };

    //分享跳转的处理
    public void showShareDialog(String title, String desc, String thumbImgUrl) {

        // The share link is the current page URL with "videoDetail" replaced by "videoShare". For
        // example, a path ending videoDetail.html?id=5 is shared as videoShare.html?id=5, and URLs
        // without that text are shared unchanged. A null or blank picture URL falls back to the
        // bundled share image.
        String url = this.pageView.getUrl().replace("videoDetail", "videoShare");
        shareMedia = new UMWeb(url);
        shareMedia.setTitle(title);
        if (thumbImgUrl == null || "".equals(thumbImgUrl.trim())) {
            shareMedia.setThumb(new UMImage(getActivity(), R.drawable.icon_share));
        } else {
            shareMedia.setThumb(new UMImage(getActivity(), thumbImgUrl));
        }
        shareMedia.setDescription(desc);

        shareDialog = new ShareDialog(getActivity());
        shareDialog.setContentView(R.layout.activity_share);
        // The dialog takes a third of the screen height and animates in and out over 300 ms. A tap
        // outside it cancels it.
        shareDialog.setHeight(ScreenUtils.getScreenHeight(getActivity()) / 3);
        shareDialog.setShowDuration(300);
        shareDialog.setDismissDuration(300);
        shareDialog.setOutsideCancelable(true).show();
        //获取到要设置点击事件的UI
        View view = shareDialog.getContentView();
        RelativeLayout wechat = (RelativeLayout) view.findViewById(R.id.share_wechat);
        RelativeLayout qq = (RelativeLayout) view.findViewById(R.id.share_qq);
        RelativeLayout sina = (RelativeLayout) view.findViewById(R.id.share_sina);
        RelativeLayout friend = (RelativeLayout) view.findViewById(R.id.share_wechat_circle1);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);

        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(shareListener)
                        .withMedia(shareMedia)
                        .share();
                shareDialog.dismiss();
            }
        });
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(shareListener)
                        .withMedia(shareMedia)
                        .share();
                shareDialog.dismiss();
            }
        });
        friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener)
                        .withMedia(shareMedia)
                        .share();
                shareDialog.dismiss();
            }
        });
        sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(shareListener)
                        .withMedia(shareMedia)
                        .share();
                shareDialog.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });

    }
    //自定义WebChromeClient 实现视频的全屏播放的操作
    public class VideoChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Completion at 100 hides the bar. Any lower value shows it and sets that progress, so
            // the bar reappears for each new load.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Supplies an empty full-size frame as the view shown while a video is loading.
            FrameLayout frameLayout = new FrameLayout(getActivity());
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Fullscreen requests and exits from the page's video are routed to the fragment's own
            // handlers.
            showCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            hideCustomView();
        }
    }

    /**
     * Draws black behind the fullscreen video and consumes every touch that reaches it, so no
     * touch falls through to the page underneath.
     */
    static class FullScreenLayout extends FrameLayout {

        public FullScreenLayout(Context context) {
            super(context);

            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }

    }

    /**
     * Allows one fullscreen view at a time. A second request is refused by signalling its callback
     * at once. Otherwise the video is wrapped in a FullScreenLayout attached to the decor view,
     * which is cast to FrameLayout. The view and callback are kept so that hideCustomView can undo
     * the change.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        getActivity().getWindow().getDecorView();

        FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
        customViewContainer = new FullScreenLayout(getActivity());
        customViewContainer.addView(view, MATCH_PARENT_PARAMS);
        decor.addView(customViewContainer, MATCH_PARENT_PARAMS);
        customView = view;
        setStatusBarVisible(false);
        customViewCallback = callback;
    }

    // 不可见时窗口进入全屏
    private void setStatusBarVisible(boolean visible) {
        // Uses FLAG_FULLSCREEN as both value and mask: false sets the flag and hides the status
        // bar, true clears it.
        int option = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        int mask = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setFlags(option, mask);
    }

    private void hideCustomView() {
        // Does nothing when no fullscreen view is showing. Otherwise it restores the status bar
        // and detaches the container. It clears the fields before notifying the callback, so that
        // a new fullscreen request can be accepted.
        if (customView == null) {
            return;
        }

        setStatusBarVisible(true);

        FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
        decor.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();

        pageView.setVisibility(View.VISIBLE);
    }

    class HealthVideoWebViewClient extends WebViewClient {
        /**
         * The back button is hidden exactly when the starting URL equals homeUrl and is shown for
         * every other page.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, homeUrl, favicon);
            if (homeUrl.equals(url)) {
                backButton.setVisibility(View.INVISIBLE);
            } else {
                backButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returning true means the WebView never navigates on its own. Same scheme and host links
         * are reloaded in this view. Any other URL is offered to the system as an ACTION_VIEW
         * intent, and when no app can handle it, only a log entry is written. A null URL is
         * dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url != null && isHomeSite(url)) {
                webView.loadUrl(url);// 使用当前webView处理跳转
            } else if (url != null) {
                try {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Logger.error("====>" + e.toString());
                }
            }
            return true;
        }

        /**
         * Runs five scripts in order after each load. getHtml goes first so that a page without a
         * shareFlag tag still gets its button hidden. Each later script throws inside the page
         * when its element is missing, which skips that callback and leaves the previously stored
         * value in place.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            view.loadUrl("javascript:window.java_obj.getHtml(document.getElementsByTagName('html')[0].innerHTML);");//执行js
            view.loadUrl("javascript:window.java_obj.getTitle(document.getElementsByTagName('title')[0].innerHTML);");//执行js
            view.loadUrl("javascript:window.java_obj.showShare(document.querySelector('meta[name=\"shareFlag\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.java_obj.shareDescription(document.querySelector('meta[name=\"shareDescription\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.java_obj.sharePic(document.querySelector('meta[name=\"shareImageUrl\"]').getAttribute('content'));");
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Load errors are only logged, and the default handling still runs afterwards.
            Logger.error("====>" + error.toString());
            super.onReceivedError(view, request, error);
        }
    }

    //收到 "back" 时关闭当前页面
    @JavascriptInterface
    public void back(String back) {
        // TextUtils.equals is null-safe, so a null argument is ignored rather than throwing.
        if (TextUtils.equals(back, "back")) {
            getActivity().finish();
        }
    }
}
