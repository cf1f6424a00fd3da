/*
 * Hosts a bundled HTML news list in the inherited pageView and registers this activity with the
 * page's scripts as "newsListPage". The page calls back to close the screen, open an item in
 * NewsDetailActivity, open LoginActivity, or show a share sheet. Each callback acts only when its
 * first argument equals a fixed tag string. The share sheet builds a UMWeb link from the item's id
 * and type and offers four SHARE_MEDIA platforms, whose buttons all report through one listener
 * that shows a toast. onDestroy releases the Umeng share API held for this activity.
 */
package cn.garrotro.sunjk.home;

import android.content.Context;
import android.content.Intent;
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
import cn.garrotro.sunjk.activity.LoginActivity;
import cn.garrotro.sunjk.support.ScreenUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 资讯列表
 */
public class NewsListActivity extends BaseShareActivity {

    private String pageUrl = "file:///android_asset/www/pages/home/homepages/newslist.html";
    /**
     * Set in initContent before the page loads. Share thumbnails are built with it, so
     * showShareDialog relies on initContent having run.
     */
    private Context appContext;
    /**
     * Rebuilt on every accepted share request and read later by the platform click handlers, so a
     * click shares the link from the most recent request.
     */
    UMWeb shareWeb;
    /**
     * Replaced on each share request. The click handlers dismiss whichever dialog this field holds
     * when the click happens.
     */
    ShareDialog shareDialog = null;

    /**
     * Called by the base class to set up the page. The context must be stored before the page is
     * loaded and can start calling back.
     */
    @Override
    public void initContent() {
        appContext = getApplicationContext();
        markReloadAfterResult();
    }

    /**
     * Despite the name, this only configures the WebView application cache, allows window.open,
     * loads the page and registers the script interface. It is called once, from initContent.
     */
    private void markReloadAfterResult() {
        // 开启缓存模块
        pageView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        // The cache lives in the app's private cache directory.
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        pageView.getSettings().setAppCachePath(appCachePath);
        // Lets the WebView read file: URLs, which is what the asset page itself is.
        pageView.getSettings().setAllowFileAccess(true);
        pageView.getSettings().setAppCacheEnabled(true);

        // 使用javascript中的window的open方法，打开新窗口
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // init
        pageView.loadUrl(pageUrl);
        // Scripts reach every @JavascriptInterface method below through the global name
        // newsListPage.
        pageView.addJavascriptInterface(this, "newsListPage");
    }

    @JavascriptInterface
    public void back(String tag) {
        // TextUtils.equals accepts null, so a null or any other tag does nothing and only exactly
        // "back" closes the screen.
        if (TextUtils.equals(tag, "back")) {
            finish();
        }
    }


    // 跳转至详情页
    @JavascriptInterface
    public void goToNewsDetail(String action,String newsID) {
        // Only the "newspage" action navigates. The id is forwarded unchanged as the string extra
        // "id", and it may be null.
        if (TextUtils.equals("newspage",action)){
            // Logs action and id run together, e.g. "newspage42" for id "42".
            Log.e("goToNewsDetail",action +newsID);
            Intent intent = new Intent(this,NewsDetailActivity.class);
            intent.putExtra("id",newsID);
            startActivity(intent);
        }
    }


    // 跳转到登录页
    @JavascriptInterface
    public void toLoginPage(String tag) {
        if (TextUtils.equals(tag, "login")) {
            Intent mIntent = new Intent(this, LoginActivity.class);
            // The "tag" extra "1" is what LoginActivity receives from this screen; its meaning is
            // decided there.
            mIntent.putExtra("tag","1");
            startActivity(mIntent);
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
            Log.e("==share==", "onStart");
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.e("==share==", "onResult");
            Toast.makeText(getApplicationContext(), "分享成功了", Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // If the throwable has no message, string concatenation makes the toast read "失败null".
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

    //分享
    @JavascriptInterface
    public void showShareDialog(final String tag, final String id, final String type,final String title,final String description,final String imageIcon) {
        // Built before the tag check, so ignored calls build it too. For example, id "7" and type
        // "2" give the query id=7&type=2, with both values inserted as given.
        String detailUrl = "https://api.example/sunhealthy-api/share/topic?id=" + id + "&type=" + type;
        Log.e("showShareDialog", tag);
        // Only the tag "showShareDialog" opens the sheet. Other tags just log.
        if (TextUtils.equals(tag, "showShareDialog")) {
            // JavascriptInterface methods run on a WebView background thread, while dialogs and
            // views must be created on the main thread, hence runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            shareWeb = new UMWeb(detailUrl);
            shareWeb.setTitle(title);
            // A null or blank imageIcon (e.g. "  ") falls back to the bundled icon_share.
            // Otherwise imageIcon is appended to a fixed server prefix to form a remote thumbnail
            // URL.
            shareWeb.setThumb(imageIcon == null || "".equals(imageIcon.trim())?new UMImage(appContext, R.drawable.icon_share):new UMImage(appContext,"https://api.example:9443/sunhealth//"+imageIcon));
            shareWeb.setDescription(description);
            shareDialog = new ShareDialog(NewsListActivity.this);
            shareDialog.setContentView(R.layout.activity_share);
            // The sheet is a third of the screen height, e.g. 1920 px gives 640 px.
            shareDialog.setHeight(ScreenUtils.getScreenHeight(NewsListActivity.this) / 3);
            shareDialog.setOffsetX(300);
            shareDialog.setOffsetY(300);
            shareDialog.setTouchOutsideCancel(true).show();
            // The buttons are looked up in the dialog's content view after show(), and the casts
            // assume activity_share defines these ids with these view types.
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
                    new ShareAction(NewsListActivity.this).setPlatform(SHARE_MEDIA.QQ)
                            .setCallback(shareListener)
                            .withMedia(shareWeb)
                            .share();
                    shareDialog.dismiss();
                }
            });
            wchat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ShareAction(NewsListActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(shareListener)
                            .withMedia(shareWeb)
                            .share();
                    shareDialog.dismiss();
                }
            });
            wcircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ShareAction(NewsListActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(shareListener)
                            .withMedia(shareWeb)
                            .share();
                    shareDialog.dismiss();
                }
            });
            sina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ShareAction(NewsListActivity.this).setPlatform(SHARE_MEDIA.SINA)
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
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }
}
