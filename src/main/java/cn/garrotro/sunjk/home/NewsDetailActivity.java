/*
 * Shows a health news article in a bundled page, passing the article id from the intent, and
 * exposes itself to page scripts as newsPage. The page can close the screen, open the login
 * screen, or ask for a share dialog. showShareDialog prepares the link and thumbnail on the bridge
 * thread and then builds the dialog on the UI thread. The four platform buttons share through the
 * Umeng share API with shareListener7, and onDestroy releases that API.
 */
package cn.garrotro.sunjk.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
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

/***
 * @attention 健康资讯
 *
 */
public class NewsDetailActivity extends BaseShareActivity{
    private String newsId;
    /*界面路径*/
    private String pageUrl="file:///android_asset/www/pages/home/homepages/newsdetailpage.html";
    private Context appContext;
    @Override
    public void initContent() {
        appContext=getApplicationContext();
        // Null when the intent carries no id; string concatenation then puts the text null into
        // the page address.
        newsId=getIntent().getStringExtra("id");
        markReloadAfterResult();
    }


    /**
     * 加载资讯详情页面
     */
    private void markReloadAfterResult() {
                pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                Log.e("id=",pageUrl+"?id="+newsId);
                pageView.setWebViewClient(new WebViewClient());
                // The page receives the id as the arg query parameter, so an id of 15 loads
                // newsdetailpage.html?arg=15.
                pageView.loadUrl(pageUrl+"?arg="+newsId);
                pageView.addJavascriptInterface(this, "newsPage");
    }
    @JavascriptInterface
    public void toLoginPage(String str){
        if(TextUtils.equals(str,"login")){
            // Opens login with the extra tag set to "1"; this screen is not finished and stays
            // underneath.
            Intent intent=new Intent(this,LoginActivity.class);
            intent.putExtra("tag","1");
            startActivity(intent);
        }
    }
    @JavascriptInterface
    public void back(String str){
        if(TextUtils.equals(str,"back")){
            this.finish();
        }
    }
    /**
     * Prepared by showShareDialog and read by the dialog's click handlers; it is rebuilt on each
     * accepted request.
     */
    UMWeb shareWeb5;
    ShareDialog shareDialog8 = null;
    /**
     * Called by page scripts off the UI thread. The link uses the newsId parameter, not the field,
     * together with type. Nothing happens unless flag is exactly showShareDialog.
     */
    @JavascriptInterface
    public void showShareDialog(String flag,String newsId,String type,String title,String des,String imgUrl){
        final String shareUrl="https://health.example/health-api/share/topic?id="+newsId+"&type="+type;

        if(TextUtils.equals(flag,"showShareDialog")){
            shareWeb5=new UMWeb(shareUrl);
            shareWeb5.setTitle(title);
            if(imgUrl!=null&&!"".equals(imgUrl.trim())) {
                // An image path with no http anywhere in it is treated as relative and prefixed
                // with the fixed server base; a null or blank path uses the bundled icon instead.
                if(!imgUrl.contains("http")){
                    imgUrl="https://health.example:9443/health//"+imgUrl;
                }
                shareWeb5.setThumb(new UMImage(appContext, imgUrl));
            }else {
                shareWeb5.setThumb(new UMImage(appContext, R.drawable.icon_share));
            }
            shareWeb5.setDescription(des);
            // The dialog is created and shown on the UI thread, because this method runs on the
            // bridge thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            shareDialog8 = new ShareDialog(NewsDetailActivity.this);
            shareDialog8.setContentView(R.layout.activity_share);
            // The dialog is a third of the screen width, with 300 for both its height and its
            // minimum height.
            shareDialog8.setWidth(ScreenUtils.getScreenWidth(NewsDetailActivity.this)/3);
            shareDialog8.setHeight(300);
            shareDialog8.setMinHeight(300);
            shareDialog8.setCancelable(true).show();
            View view = shareDialog8.getContentView();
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
                    // Each platform shares the prepared link through shareListener7 and closes the
                    // dialog at once; the result arrives later through the listener.
                    new ShareAction(NewsDetailActivity.this)
                            .setPlatform(SHARE_MEDIA.QQ)
                            .setCallback(shareListener7)
                            .withMedia(shareWeb5)
                            .share();
                    shareDialog8.dismiss();
                }
            });
            /**
             * 微信分享
             */
            share_wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareAction(NewsDetailActivity.this)
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(shareListener7)
                            .withMedia(shareWeb5)
                            .share();
                    shareDialog8.dismiss();
                }
            });
            /**
             * 微信朋友圈分享
             */
            share_wechat_circle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareAction(NewsDetailActivity.this)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(shareListener7)
                            .withMedia(shareWeb5)
                            .share();
                    shareDialog8.dismiss();
                }
            });
            /**
             * 新浪微博分享
             */
            share_sina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareAction(NewsDetailActivity.this)
                            .setPlatform(SHARE_MEDIA.SINA)
                            .setCallback(shareListener7)
                            .withMedia(shareWeb5)
                            .share();
                    shareDialog8.dismiss();
                }
            });
            /**
             * 取消
             */
            tv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog8.dismiss();
                }
            });
                }
            });
        }
    }
    /**
     * Reports each share's outcome: start is only logged, while success, failure (with the
     * throwable's message) and cancel are each shown as a long toast.
     */
    private UMShareListener shareListener7 = new UMShareListener() {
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
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share API's resources for this activity once it is destroyed.
        UMShareAPI.get(this).release();
    }
}
