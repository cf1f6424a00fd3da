/*
 * Hosts a remote lecture-video page for the signed-in user inside the inherited pageView, with its
 * own toolbar, progress bar and share dialog. initContent builds the toolbar, appends the stored
 * userId to the page address, wires the buttons, and then loads the page with JsBridge exposed as
 * java_obj. When each page finishes loading, PageClient runs scripts that call back into JsBridge
 * with the page's HTML, its title and its share meta tags. These calls fill shareTitle,
 * shareDescription and sharePicUrl and decide whether the share button is shown. Tapping share
 * passes those fields to showShareDialog2, which shares a link through the Umeng share API.
 * VideoChromeClient drives the progress bar and moves full-screen video into a black overlay on
 * the window's decor view, then back again.
 */
package cn.garrotro.sunjk.home;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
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

import cn.garrotro.base.BaseShareActivity;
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

public class HealthVideoActivity extends BaseShareActivity {
    private String userId;

    private ProgressBar progressBar;
    /**
     * Base address that ends in the userid query key; initContent appends the encoded user id
     * directly after it.
     */
    private String videoUrl="https://health.example/health-api/share/appVideo/index.html?userid=";

    @Override
    public void initContent() {
        LinearLayout linearLayout= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_healthvideo,null,false);
        rootView.addView(linearLayout);
        progressBar = (ProgressBar) linearLayout.findViewById(R.id.progressBar1);
        backButton = (ImageView) linearLayout.findViewById(R.id.imgView_back);
        shareButton = (ImageView) linearLayout.findViewById(R.id.imgView_share);
        titleView = (TextView) linearLayout.findViewById(R.id.device_title);

        // Fixed caption that stays until the loaded page reports its own title through
        // JsBridge.getTitle.
        titleView.setText("名医讲堂");
        userId = PrefUtils.getString(HealthVideoActivity.this, "userId");
        Logger.error("===userId=>"+userId);
        videoUrl+=UrlCodec.encode(userId);
        Logger.error("===url:"+videoUrl);
        // Must run after the findViewById calls above, because it attaches listeners to backButton
        // and shareButton, which are null until then.
        markReloadAfterResult();
        WebSettings webSettings = pageView.getSettings();
        // 设置是否允许Javascript做内部打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true); //让图片自适应屏幕大小
        webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
        webSettings.setSupportZoom(true);// 支持缩放
        webSettings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes the WebView fetch from the network on every load instead of reusing
        // cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);


        pageView.loadUrl(videoUrl);
        // Exposed to page scripts as window.java_obj; the scripts that PageClient.onPageFinished
        // injects call its methods by that name.
        pageView.addJavascriptInterface(new JsBridge(), "java_obj");
        pageView.setWebViewClient(new PageClient());
        pageView.setWebChromeClient(new VideoChromeClient());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, any requested orientation other than landscape, including unspecified,
        // is replaced by portrait; only a landscape request is kept.
        if (getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    /**
     * 设置返回和分享按钮的点击事件
     */
    private void markReloadAfterResult() {

                
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Back steps through the WebView's history first and closes the activity
                        // only when there is no earlier page.
                        if(!pageView.canGoBack()){
                            finish();
                        }else {
                            pageView.goBack();
                        }
                    }
                });
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses whatever the page last reported through JsBridge. Before any report
                        // these fields are null; if a later page lacks a meta tag, the field keeps
                        // its earlier value.
                        showShareDialog2(shareTitle, shareDescription, sharePicUrl);
                    }
                });
    }
    /**
     * Page scripts call these methods off the UI thread, which is why the methods that touch views
     * post their work with runOnUiThread.
     */
    public final class JsBridge {

        @JavascriptInterface
        public void back(String str){
            // Only the exact string "back" closes the screen; any other argument, including null,
            // is ignored.
            if(TextUtils.equals(str,"back")){
                finish();
            }
        }


        @JavascriptInterface
        public void showShare(final String title){
            // A null or empty flag hides the share button. Otherwise the trimmed value is parsed,
            // and only the number 1 shows the button.
            if(title!=null&&!title.equals("")){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: " 1 " trims to 1 and shows the button. "0" hides it, and so do
                        // "yes" and "1.0", which throw NumberFormatException and fall back to 0.
                        int flag;
                        try {
                            flag = Integer.parseInt(title.trim());
                        } catch (NumberFormatException e) {
                            flag = 0;
                        }
                        if(flag==1){
                            shareButton.setVisibility(View.VISIBLE);
                        }else{
                            shareButton.setVisibility(View.GONE);
                        }
                    }
                });

            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        shareButton.setVisibility(View.GONE);
                    }
                });
            }
        }
        @JavascriptInterface
        public void sharePic(String title){
            // Stored exactly as given; showShareDialog2 falls back to the bundled icon when this
            // value is null or blank.
            sharePicUrl=title;
            Logger.error("====>sharePic="+title);
        }
        @JavascriptInterface
        public void getTitle(final String title){
            // The page title serves both as the share title and as the toolbar caption.
            shareTitle=title;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(title);

                }
            });
        }
        @JavascriptInterface
        public void shareDescription(String val){
            shareDescription=val;
        }

        @JavascriptInterface
        public void getHtml(final String html){
            // Called first after each load with the page's inner HTML. If the text shareFlag
            // appears nowhere, the button is hidden; if it does appear, visibility is left to
            // showShare.
            if(!html.contains("shareFlag")){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareButton.setVisibility(View.GONE);
                    }
                });

            }
        }

    }
    /**
     * Shared by all four platform buttons in showShareDialog2. Start and success are written to
     * the log, and success, failure and cancel are each shown as a toast.
     */
    private UMShareListener shareListener6 = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

            Log.e("==share==","onStart");
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {

            Log.e("==share==","onResult");
            Toast.makeText(getApplicationContext(), "分享成功了", Toast.LENGTH_LONG).show();

        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

            // The throwable's message is appended to the toast; when it has none, string
            // concatenation inserts the text null.
            Toast.makeText(getApplicationContext(), "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {

            Toast.makeText(getApplicationContext(), "取消了", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Rebuilt on every call to showShareDialog2 and read by the platform click handlers, so they
     * always share what was prepared for the dialog currently shown.
     */
    UMWeb shareWeb4;
    ShareDialog shareDialog7 = null;
    /**
     * Runs on the UI thread from the share button. The link is the current page address with
     * videoDetail replaced by videoShare, so a path ending in videoDetail?id=7 becomes
     * videoShare?id=7; an address without that text is shared unchanged.
     */
    public void  showShareDialog2(String title,String description,String imgUrl){

        final String shareUrl=pageView.getUrl().replace("videoDetail", "videoShare");

        shareWeb4=new UMWeb(shareUrl);
        shareWeb4.setTitle(title);
        // The thumbnail is the image address supplied by the page, or the bundled share icon when
        // that address is null or blank.
        if(imgUrl!=null&&!"".equals(imgUrl.trim())) {
            shareWeb4.setThumb(new UMImage(this, imgUrl));
        }else {
            shareWeb4.setThumb(new UMImage(this, R.drawable.icon_share));
        }
        shareWeb4.setDescription(description);
        shareDialog7 = new ShareDialog(HealthVideoActivity.this);
        shareDialog7.setContentView(R.layout.activity_share);
        // The dialog is a third of the screen width, with a fixed 300 for both its height and its
        // minimum height.
        shareDialog7.setWidth(ScreenUtils.getScreenWidth(this)/3);
        shareDialog7.setHeight(300);
        shareDialog7.setMinHeight(300);
        shareDialog7.setCancelable(true).show();
        View view = shareDialog7.getContentView();
        RelativeLayout share_wechat= (RelativeLayout) view.findViewById(R.id.share_wechat);
        RelativeLayout share_qq= (RelativeLayout) view.findViewById(R.id.share_qq);
        RelativeLayout share_sina= (RelativeLayout) view.findViewById(R.id.share_sina);
        RelativeLayout share_wechat_circle= (RelativeLayout) view.findViewById(R.id.share_wechat_circle1);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        /**
         * QQ分享
         */
        share_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each platform handler starts the share with the prepared link and
                // shareListener6, then closes the dialog at once; the outcome arrives later
                // through the listener.
                new ShareAction(HealthVideoActivity.this)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(shareListener6)
                        .withMedia(shareWeb4)
                        .share();
                shareDialog7.dismiss();
            }
        });
        /**
         * 微信分享
         */
        share_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(HealthVideoActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(shareListener6)
                        .withMedia(shareWeb4)
                        .share();
                shareDialog7.dismiss();
            }
        });
        /**
         * 微信朋友圈分享
         */
        share_wechat_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(HealthVideoActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener6)
                        .withMedia(shareWeb4)
                        .share();
                shareDialog7.dismiss();
            }
        });
        /**
         * 新浪微博分享
         */
        share_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(HealthVideoActivity.this)
                        .setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(shareListener6)
                        .withMedia(shareWeb4)
                        .share();
                shareDialog7.dismiss();
            }
        });
        /**
         * 取消
         */
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog7.dismiss();
            }
        });
    }
    private ImageView backButton;
    private ImageView shareButton;
    private TextView titleView;
    /**
     * Filled by JsBridge from the loaded page and read when share is tapped; the values carry over
     * across navigations until the next report.
     */
    private String shareTitle;
    private String shareDescription;
    private String sharePicUrl;
    public class VideoChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows the bar at that value, so 45 shows
            // it at 45.
            if(newProgress==100){
                progressBar.setVisibility(View.GONE);
            }else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }

        }
        @Override
        public View getVideoLoadingProgressView() {
            // Returns an empty, full-size frame, so a blank area is shown while a video buffers.
            FrameLayout frameLayout = new FrameLayout(HealthVideoActivity.this);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }
        //定义全屏代码块
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The WebView hands over its full-screen video view; enterFullscreen keeps the
            // callback so that exitFullscreen can report back later.
            enterFullscreen(view, callback);

        }

        @Override
        public void onHideCustomView() {
            exitFullscreen();
        }
    }

    /**
     * Non-null only while a video is full screen; both enterFullscreen and exitFullscreen test it
     * to tell whether full screen is active.
     */
    private View customView;
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    protected static final FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Black overlay for full-screen video. onTouchEvent returns true, so touches reaching it are
     * consumed instead of passing to the views beneath.
     */
    static class FullscreenContainer extends FrameLayout {
        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }


    class PageClient extends WebViewClient{

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every link loads in this same WebView instead of being handed to another app;
            // returning true marks the URL as handled.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // After each load, five scripts report back through java_obj in order: HTML, title,
            // share flag, description and image. Because getHtml runs before showShare, the share
            // flag's value decides the final visibility when the meta tag exists. If a meta tag is
            // missing, its script fails on null, and that field keeps its previous value.
            view.loadUrl("javascript:window.java_obj.getHtml(document.getElementsByTagName('html')[0].innerHTML);");
            view.loadUrl("javascript:window.java_obj.getTitle(document.getElementsByTagName('title')[0].innerHTML);");
            view.loadUrl("javascript:window.java_obj.showShare(document.querySelector('meta[name=\"shareFlag\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.java_obj.shareDescription(document.querySelector('meta[name=\"shareDescription\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.java_obj.sharePic(document.querySelector('meta[name=\"shareImageUrl\"]').getAttribute('content'));");
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Logger.error("====>"+error.toString());
            super.onReceivedError(view, request, error);

        }
    }

    /**
     * A second show request while a video is already full screen is refused by telling its
     * callback at once that the view is hidden. Otherwise the video view is wrapped in the black
     * container, laid over the whole decor view, and the status bar is hidden.
     */
    private void enterFullscreen(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        getWindow().getDecorView();
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenContainer(this);
        fullscreenContainer.addView(view, fullscreenParams);
        decorView.addView(fullscreenContainer, fullscreenParams);
        customView = view;
        setFullscreenFlag(false);
        customViewCallback = callback;
    }
    // showStatusBar 为 false 时隐藏状态栏进入全屏
    private void setFullscreenFlag(boolean showStatusBar) {
        // setFlags changes only the bits in the mask, so passing 0 clears FLAG_FULLSCREEN and
        // passing FLAG_FULLSCREEN sets it; other window flags are left as they were.
        int flags = showStatusBar ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    /**
     * Does nothing when no video is full screen, so a repeated hide has no effect. Otherwise it
     * restores the status bar, removes the overlay, clears the state and notifies the stored
     * callback so the WebView returns the video to the page.
     */
    private void exitFullscreen() {
        if (customView != null) {
            setFullscreenFlag(true);
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            decorView.removeView(fullscreenContainer);
            fullscreenContainer = null;
            customView = null;
            customViewCallback.onCustomViewHidden();
            pageView.setVisibility(View.VISIBLE);
        }
    }
}
