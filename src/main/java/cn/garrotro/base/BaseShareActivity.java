/*
 * Base activity that hosts a CustomWebView in activity_base_view. It reloads the page on resume
 * when asked, reports resume and pause to MobclickAgent, and passes every activity result to
 * UMShareAPI. Its share dialogs offer WEIXIN and WEIXIN_CIRCLE for either a web link or an image.
 * Each choice starts a ShareAction whose outcome goes to shareListener, which shows a toast and
 * calls onShareSuccess on success. The helpers deviceIds and toJsString prepare values for
 * subclasses.
 */
package cn.garrotro.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.dialog.ShareDialog;
import cn.garrotro.sunjk.support.ScreenUtils;
import cn.garrotro.web.CustomWebView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONObject;

public abstract class BaseShareActivity extends AppCompatActivity {


    protected LinearLayout rootView = null;
    public Context context;
    public CustomWebView pageView = null;
    /**
     * Replaced by a new dialog on each showShareDialog or showShareDialogForPic call.
     */
    ShareDialog shareDialog = null;
    /**
     * Kept in a field so that both click listeners share the link most recently built by
     * showShareDialog.
     */
    UMWeb shareWeb;
    private boolean reloadRequested = false;
    private boolean reloadAfterResult = false;
    /**
     * Runs after rootView and pageView exist and context is set, but before pageView is added to
     * rootView.
     */
    public abstract void initContent();
    /**
     * Called from shareListener.onResult before the success toast; empty unless overridden.
     */
    public void onShareSuccess() {}

    /** A reading's device ids as they were when its request was made, for the handler that builds the page's record. */
    protected static Bundle deviceIds(String id, String sn, String no) {
        // Each id goes under its own key: device_id, device_sn or device_no. A null argument is
        // stored as null.
        Bundle ids = new Bundle();
        ids.putString("device_id", id);
        ids.putString("device_sn", sn);
        ids.putString("device_no", no);
        return ids;
    }

    /** A value as a quoted JavaScript string for a javascript: URL, '%' escaped so the URL keeps it. */
    protected static String toJsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    /**
     * One listener serves every share started here. Its toasts use context, which onCreate sets
     * before any dialog can be shown.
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
            // The subclass hook runs before the toast, and only on success.
            onShareSuccess();
            Toast.makeText(context.getApplicationContext(), "分享成功了", Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The throwable's message is added to the failure text.
            Toast.makeText(context.getApplicationContext(), "失败" + t.getMessage(), Toast.LENGTH_LONG).show();

        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context.getApplicationContext(), "取消了", Toast.LENGTH_LONG).show();

        }
    };

    public void requestReload() {
        reloadRequested = true;
    }

    private void markReloadAfterResult() {
        reloadAfterResult = true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_view);
        rootView = findViewById(R.id.activity_root_view);
        pageView = new CustomWebView(getApplicationContext());
        context = this;
        // initContent comes before addView, so content a subclass adds to rootView comes before
        // the web view.
        initContent();
        rootView.addView(pageView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (pageView != null && (reloadRequested || reloadAfterResult)) {
            reloadAfterResult = false;
            pageView.reload();
        }

        // Paired with MobclickAgent.onPause in onPause so the SDK sees each resume and pause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to UMShareAPI, not just request code 100, so the share SDK gets back
        // what it started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // Only request code 100 schedules a reload on the next onResume.
        if (requestCode == 100) {
            markReloadAfterResult();
        }
    }

    @Override
    protected void onDestroy() {
        if (pageView != null) {
            pageView.destroyWebView();
        }
        super.onDestroy();
    }



    /**
     * Builds a UMWeb for targetUrl with the given title and description. The thumbnail is icon, or
     * icon_share when icon is null or blank. The dialog is then shown with two share targets.
     */
    public void showShareDialog(String title, String description, String targetUrl, String icon){
        context = context;


        shareWeb = new UMWeb(targetUrl);
        shareWeb.setTitle(title);//标题
        // Null is checked first so trim() is never called on null. An icon of only spaces also
        // falls back to icon_share.
        if(icon==null||"".equals(icon.trim())){
            shareWeb.setThumb(new UMImage(context, R.drawable.icon_share));
        }else{
            shareWeb.setThumb(new UMImage(context, icon));  //缩略图
        }

        shareWeb.setDescription(description);//描述

        shareDialog = new ShareDialog(context);
        shareDialog.setContentView(R.layout.activity_share);
        // The vertical offset is a third of the screen width; a width of 1080 gives 360.
        shareDialog.setOffsetY(ScreenUtils.getScreenWidth(BaseShareActivity.this) / 3);
        shareDialog.setDialogHeight(300);
        shareDialog.setDialogWidth(300);

        shareDialog.setOutsideCancelable(true).show();

        View view = shareDialog.getContentView();

        RelativeLayout mWeChat = view.findViewById(R.id.share_wechat);
        RelativeLayout mWeChatCircle = view.findViewById(R.id.share_qq);
        RelativeLayout share_sina = view.findViewById(R.id.share_sina);

        //隐藏其他新浪那一个.
        mWeChatCircle.setVisibility(View.GONE);
        share_sina.setVisibility(View.GONE);

        // Only share_wechat and share_wechat_circle1 get click handlers; the other two entries
        // were hidden just above.
        RelativeLayout mWeChatCircle1 = view.findViewById(R.id.share_wechat_circle1);

        TextView mtv_cancle = view.findViewById(R.id.tv_cancle);

        //微信分享按钮的点击
        mWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click creates a new ShareAction. The dialog closes right after share() is
                // called, without waiting for the result, which arrives through shareListener.
                new ShareAction(BaseShareActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).withMedia(shareWeb).share();
                shareDialog.dismiss();
            }
        });

        //微信朋友圈分享按钮的点击
        mWeChatCircle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(BaseShareActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).withMedia(shareWeb).share();
                shareDialog.dismiss();
            }
        });


        mtv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });

    }
    //分享图片
    public void showShareDialogForPic(String icon){
        context = context;

        // The image also serves as its own thumbnail. The local a is captured by both click
        // listeners.
        UMImage a = new UMImage(context, icon);
        a.setThumb(new UMImage(context, icon));

        shareDialog = new ShareDialog(context);
        shareDialog.setContentView(R.layout.activity_share);
        shareDialog.setOffsetY(ScreenUtils.getScreenWidth(BaseShareActivity.this) / 3);
        shareDialog.setDialogHeight(300);
        shareDialog.setDialogWidth(300);

        shareDialog.setOutsideCancelable(true).show();

        View view = shareDialog.getContentView();

        RelativeLayout mWeChat = view.findViewById(R.id.share_wechat);
        RelativeLayout mWeChatCircle = view.findViewById(R.id.share_qq);
        RelativeLayout share_sina = view.findViewById(R.id.share_sina);

        //隐藏其他新浪那一个.
        mWeChatCircle.setVisibility(View.GONE);
        share_sina.setVisibility(View.GONE);

        RelativeLayout mWeChatCircle1 = view.findViewById(R.id.share_wechat_circle1);

        TextView mtv_cancle = view.findViewById(R.id.tv_cancle);

        //微信分享按钮的点击
        mWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(BaseShareActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).withMedia(a).share();
                shareDialog.dismiss();
            }
        });

        //微信朋友圈分享按钮的点击
        mWeChatCircle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(BaseShareActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).withMedia(a).share();
                shareDialog.dismiss();
            }
        });


        mtv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });

    }

}
