/*
 * Hosts a local invite page in the inherited pageView and exposes this activity to its scripts as
 * "askFriend". The page can close the screen, or call showShareDialog with an id. That call builds
 * a UMWeb link card and shows a ShareDialog whose four platform rows each send the card through
 * ShareAction. Outcomes are reported in toasts by shareListener. shareWeb and shareDialog are
 * fields written on the UI thread and read later by the click handlers, and onDestroy releases the
 * UMShareAPI instance.
 */
package cn.garrotro.sunjk.mine;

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
 * 邀请朋友
 */
public class AskFriendActivity extends BaseShareActivity {

    private String url = "file:///android_asset/www/pages/mine/askfriend.html";
    /**
     * Application context set in initContent and used to build the share thumbnail, so
     * showShareDialog relies on initContent having run first.
     */
    private Context context;
    /**
     * Replaced on every showShareDialog call; the row handlers read these fields only when
     * clicked, so they act on the card and dialog built most recently.
     */
    UMWeb shareWeb;
    ShareDialog shareDialog = null;

    @Override
    public void initContent() {
        context = getApplicationContext();
        // 允许js自动打开窗口
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(url);
        // "askFriend" is the name the page's script uses to call back and showShareDialog on this
        // activity.
        pageView.addJavascriptInterface(this, "askFriend");
    }

    @JavascriptInterface
    public void back(String tag) {
        // Closes only when the page passes exactly "back"; any other value, including null, does
        // nothing.
        if (TextUtils.equals(tag, "back")) {
            finish();
        }
    }

    @JavascriptInterface
    public void showShareDialog(String tag,String id) {
        // The id from the page is appended to the link as given, and the link is built before the
        // tag check, even when the tag then does not match.
        String shareUrl = "https://invite.example/api/share/invited?id="+id;
        Log.e("showShareDialog", tag);
        if (TextUtils.equals(tag, "showShareDialog")) {
            // JavaScript interface calls arrive on a WebView background thread, so building and
            // showing the dialog is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            shareWeb= new UMWeb(shareUrl);
            shareWeb.setTitle("悦享每一天");//标题
            shareWeb.setThumb(new UMImage(context, R.drawable.icon_share));  //缩略图
            shareWeb.setDescription("快来加入我！我们一起做健康达人！");//描述

            // Each call creates a fresh dialog and overwrites the field, so cancel and the
            // platform rows dismiss this newest one.
            shareDialog = new ShareDialog(AskFriendActivity.this);
            shareDialog.setContentView(R.layout.activity_share);
            // 这里用于重新配置dialog的布局样式
            shareDialog.setDialogHeight(ScreenUtils.getScreenHeight(AskFriendActivity.this) / 3);
            shareDialog.setDialogWidth(300);
            shareDialog.setDialogMargin(300);
            shareDialog.cancelable(true).show();
            // The rows are looked up in the content view of the activity_share layout set above,
            // after the dialog is shown.
            View mView = shareDialog.getContentView();
            RelativeLayout wechat_layout = (RelativeLayout) mView.findViewById(R.id.share_wechat);
            RelativeLayout qq_layout = (RelativeLayout) mView.findViewById(R.id.share_qq);
            RelativeLayout sina_layout = (RelativeLayout) mView.findViewById(R.id.share_sina);
            RelativeLayout wechat_circle_layout = (RelativeLayout) mView.findViewById(R.id.share_wechat_circle1);
            TextView tv_cancle = (TextView) mView.findViewById(R.id.tv_cancle);

            // Each platform row follows the same pattern: share the same shareWeb with
            // shareListener as the callback, then dismiss the dialog at once without waiting for
            // the outcome.
            qq_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //分享
                    new ShareAction(AskFriendActivity.this)
                            .setPlatform(SHARE_MEDIA.QQ)
                            .setCallback(shareListener)
                            .withMedia(shareWeb)
                            .share();
                    shareDialog.dismiss();
                }
            });

            wechat_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //分享
                    new ShareAction(AskFriendActivity.this)
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(shareListener)
                            .withMedia(shareWeb)
                            .share();
                    shareDialog.dismiss();
                }
            });

            wechat_circle_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //分享
                    new ShareAction(AskFriendActivity.this)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(shareListener)
                            .withMedia(shareWeb)
                            .share();
                    shareDialog.dismiss();
                }
            });

            sina_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //分享
                    new ShareAction(AskFriendActivity.this)
                            .setPlatform(SHARE_MEDIA.SINA)
                            .setCallback(shareListener)
                            .withMedia(shareWeb)
                            .share();
                    shareDialog.dismiss();
                }
            });

            tv_cancle.setOnClickListener(new View.OnClickListener() {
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
     * Shared by all four platforms. Start is only logged; success, error (with the throwable's
     * message) and cancel each show a long toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //分享开始的回调
            Log.e("==share==", "onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.e("==share==", "onResult");
            Toast.makeText(getApplicationContext(), "分享成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getApplicationContext(), "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getApplicationContext(), "取消了", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share API bound to this activity after the base teardown.
        UMShareAPI.get(this).release();
    }
}
