/*
 * Shows one topic's detail page from assets, passing in the topic id from the starting intent, and
 * gives its script a bridge named "momentsPage". Through it the page can close the screen, open
 * login, open a share sheet for the topic with QQ, WEIXIN, WEIXIN_CIRCLE and SINA targets, or pick
 * a picture from the album or camera. Picked pictures come back in onActivityResult, which turns
 * each into a file path, escapes it with jsStringContent and hands it to the page's getPicSuccess
 * function. The camera file name is kept in a static field and in saved instance state, because
 * the result arrives in a later callback.
 */
package cn.garrotro.sunjk.moment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.activity.LoginActivity;
import cn.garrotro.sunjk.dialog.ShareDialog;
import cn.garrotro.sunjk.support.ScreenUtils;
import cn.garrotro.sunjk.support.UriUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

public class MomentDetailActivity extends BaseShareActivity {
    private Context appContext;
    private String pageUrl="file:///android_asset/www/pages/moments/topicdetails.html";//静态页面
    private String imageMimeType = "image/*";
    /**
     * Request codes 1 and 2 tell camera results from album results in onActivityResult.
     */
    private final int requestCameraCode = 0x01;
    private final int requestAlbumCode = 0x02;
    private String imagePath;
    /**
     * Written by toActivity before the camera starts and read back in onActivityResult. It is
     * static and saved in onSaveInstanceState, so the name outlives this instance.
     */
    public static  String photoFileName;
    /**
     * Camera photos go to a "sunhealth" folder under the external storage root.
     */
    private String photoSaveDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/sunhealth/";
    private String topicId;//话题id
    File photoDir;
    @Override
    public void initContent() {

        appContext = getApplicationContext();
        topicId = getIntent().getStringExtra("id");
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The topic id is URL-encoded into the arg query parameter, e.g. id "a b" gives
        // "?arg=a%20b".
        pageView.loadUrl(pageUrl+"?arg="+Uri.encode(topicId));
        //与JS交互
        pageView.addJavascriptInterface(this, "momentsPage");
    }
    @JavascriptInterface
    public void back(String tag){
        if(TextUtils.equals(tag,"back")){
            finish();
        }
    }
    @JavascriptInterface
    public void toLoginPage(String id) {
        if (TextUtils.equals(id, "login")) {
            Intent intent = new Intent(MomentDetailActivity.this, LoginActivity.class);
            intent.putExtra("tag", "1");
            startActivity(intent);
        }
    }
    @JavascriptInterface
    public void showShareDialog(String tag,String id,String type,String title,String content,String url) {
        // The link points at the share endpoint with id and type as query values. Nothing is shown
        // unless tag is exactly "showShareDialog".
        String uri = "https://insurer.example/sunhealthy-api/share/topic?id="+id+"&type="+type;
        if(TextUtils.equals(tag,"showShareDialog")){
            // Bridge calls run off the UI thread, so the media and dialog are built inside
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            shareWeb = new UMWeb(uri);
            shareWeb = new UMWeb(uri);
            shareWeb.setTitle(title);//标题
            // A null, empty or all-space url uses the bundled icon as the thumbnail. Otherwise the
            // url is joined to the fixed image host, e.g. "img/1.png" gives that host followed by
            // "img/1.png".
            if(url==null||"".equals(url.trim())){
                shareWeb.setThumb(new UMImage(appContext, R.drawable.icon_share));
            }else{
                shareWeb.setThumb(new UMImage(appContext, "https://insurer.example:9443/sunhealth//"+url));  //缩略图
            }
            shareWeb.setDescription(content);//描述
            shareDialog = new ShareDialog(MomentDetailActivity.this);
            shareDialog.setContentView(R.layout.activity_share);
            shareDialog.setHeight(ScreenUtils.getScreenHeight(MomentDetailActivity.this) / 3);
            shareDialog.setShowDuration(300);
            shareDialog.setDismissDuration(300);
            shareDialog.setCanceledOutside(true).show();
            View view = shareDialog.getContentView();
            RelativeLayout share_wechat = (RelativeLayout) view.findViewById(R.id.share_wechat);
            RelativeLayout share_qq = (RelativeLayout) view.findViewById(R.id.share_qq);
            RelativeLayout share_sina = (RelativeLayout) view.findViewById(R.id.share_sina);
            RelativeLayout share_wechat_circle1 = (RelativeLayout) view.findViewById(R.id.share_wechat_circle1);
            TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
            // Unlike the sign-in page, all four targets stay visible, and each shares the same
            // shareWeb field.
            share_qq.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new ShareAction(MomentDetailActivity.this)
                            .setPlatform(SHARE_MEDIA.QQ)
                            .setCallback(shareListener)//回调监听器
                            .withMedia(shareWeb)
                            .share();
                    shareDialog.dismiss();
                }
            });

            share_wechat.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new ShareAction(MomentDetailActivity.this)
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(shareListener)//回调监听器
                            .withMedia(shareWeb)
                            .share();
                    shareDialog.dismiss();
                }
            });
            share_wechat_circle1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new ShareAction(MomentDetailActivity.this)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(shareListener)//回调监听器
                            .withMedia(shareWeb)
                            .share();
                    shareDialog.dismiss();
                }
            });
            share_sina.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new ShareAction(MomentDetailActivity.this)
                            .setPlatform(SHARE_MEDIA.SINA)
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
    }
    /**
     * Replaced on each share call; the click listeners read them when tapped.
     */
    UMWeb shareWeb;
    ShareDialog shareDialog = null;
    /**
     * Gives toast feedback for success, failure and cancel; start is only logged.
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
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

    /**
     * "xiangce" opens a content picker for any image type, and "xiangji" starts the camera writing
     * to a new file; other types do nothing. The camera file is named from the clock, e.g. 12345
     * gives "sunhealth12345.jpg", and the folder is created first when missing.
     */
    @JavascriptInterface
    public void toActivity(String type) {
        if(TextUtils.equals(type,"xiangce")){
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(imageMimeType);
            startActivityForResult(intent, requestAlbumCode);
        }else if(TextUtils.equals(type,"xiangji")){
            photoFileName = "sunhealth"+System.currentTimeMillis() + ".jpg";
            Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoDir = new File(photoSaveDir);
            if (!photoDir.exists()) {
                photoDir.mkdirs();
            }
            File file = new File(photoSaveDir, photoFileName);
            // The camera app gets a content URI from FileProvider, with the package name plus
            // ".provider" as authority, so it can write the file that this activity later reads by
            // path.
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(appContext,appContext.getApplicationContext().getPackageName()+".provider",file));
            startActivityForResult(photoIntent, requestCameraCode);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first so a cancelled or unmatched result leaves no stale path.
        imagePath = "";
        if (Activity.RESULT_OK == resultCode
                && requestCode == requestCameraCode) {
            // The path is rebuilt from the directory and the photoFileName set before launch; the
            // returned intent is not used.
            imagePath = photoSaveDir + photoFileName;
            Log.e("111", imagePath);
            pageView.loadUrl("javascript:getPicSuccess('" + jsStringContent(imagePath) + "')");
        } else if (Activity.RESULT_OK == resultCode
                && requestCode == requestAlbumCode) {
            // The album result carries the picked content URI, which UriUtils turns into a file
            // path before it is passed to the page.
            Uri uri = data.getData();
            imagePath = UriUtils.getPath(appContext, uri);
            Log.e("222", imagePath);
            pageView.loadUrl("javascript:getPicSuccess('" + jsStringContent(imagePath) + "')");
        }
        // The base class sees every result, after the page has been notified.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so a recreated activity can still build the camera path in onActivityResult.
        outState.putString("photoFileName", photoFileName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoFileName = savedInstanceState.getString("photoFileName");
    }

    private static String jsStringContent(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '/' || c == '.' || c == '_' || c == '-') {
                sb.append(c);
            } else {
                // Chars are UTF-16 units, so anything outside the basic plane becomes two escapes,
                // one per surrogate, which JavaScript joins back together.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

}
