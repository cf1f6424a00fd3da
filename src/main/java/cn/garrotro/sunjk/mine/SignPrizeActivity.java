/*
 * Shows the sign-in reward page from the app's assets and gives its script a bridge named
 * "signPrizePage" for closing the screen and opening a share sheet. The script calls
 * showShareDialog with a link, title and description, or showShareDialogForPic with an image path.
 * Each prepares the share media and, on the UI thread, opens a ShareDialog with only the WEIXIN
 * and WEIXIN_CIRCLE rows visible. Choosing a row hands the media to a ShareAction, whose outcome
 * shareListener reports as a toast. The back key first walks back through the page's history and
 * only then closes the activity.
 */
package cn.garrotro.sunjk.mine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.log.Logger;
import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.dialog.ShareDialog;
import cn.garrotro.sunjk.support.ScreenUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class SignPrizeActivity extends BaseShareActivity {
   private Context appContext;
    private String pageUrl = "file:///android_asset/www/pages/mine/signprize/signindex.html";
    @Override
    public void initContent() {
        // Kept for building the share thumbnail later.
        appContext = getApplicationContext();
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(pageUrl);
        pageView.addJavascriptInterface(this, "signPrizePage");
        // The listener runs for every key event, down and up alike, and asks the page to go back
        // in its history. Returning false leaves the event unconsumed, so onKeyDown still sees it.
        pageView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                pageView.loadUrl("javascript:(function(){window.history.back()})");
                return false;
            }
        });
    }
    @JavascriptInterface
    public void back(String tag){
        // Only the exact tag "back" closes the screen; other values do nothing.
        if(TextUtils.equals(tag,"back")){
            finish();
        }
    }
    /**
     * Bridge calls arrive off the UI thread, so all media and dialog work is posted with
     * runOnUiThread. The Runnable captures the parameters as effectively final.
     */
    @JavascriptInterface
    public void showShareDialog(String link,String title,String description){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        //分享
        shareWeb = new UMWeb(link);
        shareWeb.setTitle(title);//标题
        // The thumbnail is always the bundled share icon, whatever the link.
        shareWeb.setThumb(new UMImage(appContext, R.drawable.icon_share));  //缩略图
        shareWeb.setDescription(description);//描述
        shareDialog = new ShareDialog(SignPrizeActivity.this);
        shareDialog.setContentView(R.layout.activity_share);
        // The sheet height is one third of the screen, e.g. 600 on a screen 1800 high.
        shareDialog.setHeight(ScreenUtils.getScreenHeight(SignPrizeActivity.this) / 3);
        shareDialog.setShowDuration(300);
        shareDialog.setDismissDuration(300);
        shareDialog.setCanceledOutside(true).show();
        View view = shareDialog.getContentView();
        RelativeLayout share_wechat = (RelativeLayout) view.findViewById(R.id.share_wechat);
        RelativeLayout share_qq = (RelativeLayout) view.findViewById(R.id.share_qq);
        RelativeLayout share_sina = (RelativeLayout) view.findViewById(R.id.share_sina);
        RelativeLayout share_wechat_circle1 = (RelativeLayout) view.findViewById(R.id.share_wechat_circle1);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        // QQ and Sina rows are hidden, leaving two share targets and cancel.
        share_qq.setVisibility(View.GONE);
        share_sina.setVisibility(View.GONE);
        share_wechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener reads the shareWeb field at click time, so it shares whatever media
                // the latest showShareDialog call stored.
                new ShareAction(SignPrizeActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(shareListener)//回调监听器
                        .withMedia(shareWeb)
                        .share();
                // The sheet closes right after the share starts; the result arrives later through
                // shareListener.
                shareDialog.dismiss();
            }
        });
        share_wechat_circle1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new ShareAction(SignPrizeActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener)//回调监听器
                        .withMedia(shareWeb)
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
        });
    }
    /**
     * Used by the dialog code and its click listeners, and replaced by each dialog call.
     */
    UMWeb shareWeb;
    ShareDialog shareDialog = null;
    /**
     * Share outcomes reach the user as toasts; start and success are also logged.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * 分享开始的回调
         *
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.e("==share==", "onStart");
        }

        /**
         * 分享成功的回调
         *
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.e("==share==", "onResult");
            Toast.makeText(getApplicationContext(), "分享成功了", Toast.LENGTH_LONG).show();
        }

        /**
         * 分享失败的回调
         *
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getApplicationContext(), "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        /**
         * 分享取消的回调
         *
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getApplicationContext(), "取消了", Toast.LENGTH_LONG).show();

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share API bound to this activity once the screen is destroyed.
        UMShareAPI.get(this).release();
    }
    /**
     * Overrides the base class's handler. The incoming path is appended to the fixed API base
     * address, so "a/b.png" becomes that address followed by "a/b.png". The same remote image
     * serves as both the shared picture and its thumbnail, and it is built on the bridge thread
     * before the dialog is posted to the UI thread.
     */
    @JavascriptInterface
    @Override
    public void showShareDialogForPic(String link) {
        link="https://insurer.example/sunhealthy-api/"+link;
        final UMImage image = new UMImage(SignPrizeActivity.this, link);//网络图片
        image.setThumb(new UMImage(SignPrizeActivity.this, link));//缩略图
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        shareDialog = new ShareDialog(SignPrizeActivity.this);
        shareDialog.setContentView(R.layout.activity_share);
        shareDialog.setHeight(ScreenUtils.getScreenHeight(SignPrizeActivity.this) / 3);
        shareDialog.setShowDuration(300);
        shareDialog.setDismissDuration(300);
        shareDialog.setCanceledOutside(true).show();
        View view = shareDialog.getContentView();
        RelativeLayout share_wechat = (RelativeLayout) view.findViewById(R.id.share_wechat);
        RelativeLayout share_qq = (RelativeLayout) view.findViewById(R.id.share_qq);
        RelativeLayout share_sina = (RelativeLayout) view.findViewById(R.id.share_sina);
        RelativeLayout share_wechat_circle1 = (RelativeLayout) view.findViewById(R.id.share_wechat_circle1);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        share_qq.setVisibility(View.GONE);
        share_sina.setVisibility(View.GONE);
        share_wechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the local final image rather than a field, so each sheet shares the picture
                // it was opened for.
                new ShareAction(SignPrizeActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(shareListener)//回调监听器
                        .withMedia(image)
                        .share();
                shareDialog.dismiss();
            }
        });
        share_wechat_circle1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new ShareAction(SignPrizeActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener)//回调监听器
                        .withMedia(image)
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
        });
    }

    /**
     * Back with page history goes back one page and consumes the key. Back with no history
     * finishes the activity and still passes the key to the base class. Other keys go straight to
     * the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.error("=========onkeydown=");
        if ((keyCode == KeyEvent.KEYCODE_BACK)&& pageView.canGoBack()) {
            //继续返回上一层webview
            Logger.error("=========canGoBack=");
            pageView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
