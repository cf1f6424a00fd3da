/*
 * Shows a running-reward HTML page in pageView, exposed to scripts as "runningRewardPage". An "id"
 * intent extra switches from the list page to the detail page, passing the id as the "arg" query.
 * The page can close the screen, print log lines, read the step count held in the static
 * stepCount, and open a share sheet for an activity link. Every callback except showLog acts only
 * on a matching tag. Sharing builds a UMWeb link with a fixed thumbnail and a blank description,
 * offers four SHARE_MEDIA platforms, and reports each outcome through one toast listener.
 */
package cn.garrotro.sunjk.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.dialog.ShareDialog;
import cn.garrotro.sunjk.support.ScreenUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 跑马拿奖
 */
public class RunningRewardActivity extends BaseShareActivity {

    /**
     * The default list page, replaced before loading when an id is supplied.
     */
    private String pageUrl = "file:///android_asset/www/pages/home/homepages/runningreward.html";
    private Context appContext;
    private String logTag = "RunningRewardActivity";
    /**
     * Public and static, so it is shared by all instances and any class can write it. This class
     * only reads it, in initContent's log and in getSteps.
     */
    public static int stepCount = 0;
    private String rewardId;
    UMWeb shareWeb;
    ShareDialog shareDialog = null;

    @Override
    public void initContent() {
        appContext = getApplicationContext();
        Log.e(logTag, "stepCounts:" + stepCount);
        // For example, id "12" gives runningdetail.html?arg=12. A null or empty id keeps the list
        // page.
        rewardId = getIntent().getStringExtra("id");
        if (!TextUtils.isEmpty(rewardId)) {
            pageUrl = "file:///android_asset/www/pages/home/homepages/runningdetail.html" + "?arg=" + rewardId;
        }
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(pageUrl);
        // Scripts call every @JavascriptInterface method here through the global name
        // runningRewardPage.
        pageView.addJavascriptInterface(this, "runningRewardPage");
    }

    @JavascriptInterface
    public void back(String tag) {
        // TextUtils.equals accepts null, so only exactly "back" closes the screen.
        if (TextUtils.equals(tag, "back")) {
            finish();
        }
    }

    @JavascriptInterface
    public void showLog(String msg) {
        // Prints to standard output rather than the Android log, with no tag check.
        System.out.println("h5Log: " + msg);
    }

    @JavascriptInterface
    public void getSteps(String tag) {
        if (TextUtils.equals(tag, "getSteps")) {
            // Bridge calls arrive on a WebView background thread, and loadUrl must be called on
            // the main thread, hence runOnUiThread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Log.e(logTag, "" + stepCount);
                    // The count is wrapped in single quotes, so the page's getStep receives a
                    // string, e.g. '0' when nothing has set stepCount.
                    pageView.loadUrl("javascript:getStep('" + stepCount + "')");
                }
            });
        }
    }

    /**
     * One listener shared by all four platform buttons. Each outcome is shown as a long toast
     * built on the application context.
     */
    private UMShareListener shareListener = new UMShareListener() {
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
            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getApplicationContext(), "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getApplicationContext(), "取消分享", Toast.LENGTH_LONG).show();
        }
    };

    //分享
    @JavascriptInterface
    @Override
    public void showShareDialog(final String tag, final String id,final String activity,final String title) {
        // @Override means a superclass declares this four-String method. For example, id "5" and
        // activity "3" give the query id=5&activity=3, with both values inserted as given.
        final String detailUrl = "https://api.example/sunhealthy-api/share/paoma?id=" + id + "&activity=" + activity;
        Log.e(logTag, detailUrl);
        Log.e("showShareDialog", tag);
        // Only the tag "showShareDialog" opens the sheet. Other tags just log.
        if (TextUtils.equals(tag, "showShareDialog")) {
            runOnUiThread(new Runnable() {
                public void run() {
            shareWeb = new UMWeb(detailUrl);
            shareWeb.setTitle(title);
            // Always the bundled icon_share thumbnail, built on the context stored in initContent.
            shareWeb.setThumb(new UMImage(appContext, R.drawable.icon_share));
            // The description is a single space, not an empty string.
            shareWeb.setDescription(" ");
            shareDialog = new ShareDialog(RunningRewardActivity.this);
            shareDialog.setContentView(R.layout.activity_share);
            // The sheet is a third of the screen height, e.g. 1920 px gives 640 px.
            shareDialog.setHeight(ScreenUtils.getScreenHeight(RunningRewardActivity.this) / 3);
            shareDialog.setOffsetX(300);
            shareDialog.setOffsetY(300);
            // Tapping outside the sheet cancels it, the same as the cancel text.
            shareDialog.setTouchOutsideCancel(true).show();
            View view = shareDialog.getContentView();
            RelativeLayout wchat = (RelativeLayout) view.findViewById(R.id.share_wechat);
            RelativeLayout friend = (RelativeLayout) view.findViewById(R.id.share_qq);
            RelativeLayout sina = (RelativeLayout) view.findViewById(R.id.share_sina);
            RelativeLayout wcircle = (RelativeLayout) view.findViewById(R.id.share_wechat_circle1);
            TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
            // Each platform handler starts the share and immediately dismisses the sheet. The
            // result arrives later through shareListener.
            friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        new ShareAction(RunningRewardActivity.this).setPlatform(SHARE_MEDIA.QQ)
                                .setCallback(shareListener)
                                .withMedia(shareWeb)
                                .share();
                        shareDialog.dismiss();
                }
            });
            wchat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        new ShareAction(RunningRewardActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                                .setCallback(shareListener)
                                .withMedia(shareWeb)
                                .share();
                        shareDialog.dismiss();
                }
            });
            wcircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        new ShareAction(RunningRewardActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(shareListener)
                                .withMedia(shareWeb)
                                .share();
                        shareDialog.dismiss();
                }
            });
            sina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        new ShareAction(RunningRewardActivity.this).setPlatform(SHARE_MEDIA.SINA)
                                .setCallback(shareListener)
                                .withMedia(shareWeb)
                                .share();
                        shareDialog.dismiss();
                }
            });
            tvCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareDialog.dismiss();
                }
            });
                }
            });
        }
    }

    /**
     * Base teardown runs first, then the Umeng share API instance tied to this activity is
     * released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }
}
