/*
 * Shows the bundled moment list page for one topic in a WebView and registers itself as
 * "momentsPage" for the page script. initContent first reads the topic id from the "id" extra,
 * then loads the page with that id as the arg query value. Script calls can close the screen, open
 * login, or request a gallery or camera photo whose path is returned through getPicSuccess. They
 * can also open a share dialog that builds a UMWeb card and starts a Umeng ShareAction for the
 * chosen platform, reporting to shareListener14. photoFileName is static and is also kept in the
 * saved instance state across recreation.
 */
package cn.garrotro.sunjk.moment;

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
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.dialog.ShareDialog;
import cn.garrotro.sunjk.activity.LoginActivity;
import cn.garrotro.sunjk.support.ScreenUtils;
import cn.garrotro.sunjk.support.UriUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

public class TopicDetailActivity extends BaseShareActivity {

    private Context appContext;
    private String placeholderText;
    private String topicId;
    private String topicListUrl = "file:///android_asset/www/pages/moments/momentlist.html";

    /**
     * Order matters: the id has to be read before initWebView, which puts it into the URL.
     */
    @Override
    public void initContent() {
        appContext = getApplicationContext();
        markReloadAfterResult();
        initWebView();
    }

    /**
     * Only stores the "id" intent extra in topicId for initWebView to use.
     */
    private void markReloadAfterResult() {
        topicId = getIntent().getStringExtra("id");
    }

    private void initWebView() {
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The id becomes the arg query value; for example, id 42 gives momentlist.html?arg=42. A
        // missing extra turns into the text "null" through string concatenation.
        pageView.loadUrl(topicListUrl + "?arg=" + topicId);
        // A plain WebViewClient keeps the links the page follows inside this WebView instead of
        // handing them to another app.
        pageView.setWebViewClient(new WebViewClient());
        pageView.addJavascriptInterface(this, "momentsPage");
    }

    @JavascriptInterface
    public void back(String str){
        // Closes only on the exact string "back".
        if (TextUtils.equals(str, "back")){
            finish();
        }
    }
    //发送图片功能所需变量
    private String imageMimeType = "image/*";//图片类型
    private final int requestCameraCode = 1;//拍照的requestCode
    private final int requestGalleryCode = 2;//相册的requestCode
    /**
     * The trailing slash lets onActivityResult join the folder and file name by concatenation.
     */
    private String photoSaveDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/sunhealth/";  //目录
    private String picturePath;
    /**
     * Static, so one value is shared by all instances of this class; set in toActivity and read in
     * onActivityResult.
     */
    public static String photoFileName;//照片文件名
    File photoDir;

    @JavascriptInterface
    public void toActivity(String type){
        if (TextUtils.equals(type, "xiangce")){//相册
            Intent intentGallery = new Intent(Intent.ACTION_GET_CONTENT);
            intentGallery.setType(imageMimeType);
            startActivityForResult(intentGallery, requestGalleryCode);
        }else if (TextUtils.equals(type, "xiangji")){//相机
            //用于保存调用相机拍照后所生成的文件
            photoFileName = "sunhealth" + System.currentTimeMillis() + ".jpg";
            Intent intentCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            photoDir = new File(photoSaveDir);
            if (!photoDir.exists()) {
                photoDir.mkdirs();// 创建照片的存储目录
            }
            File file = new File(photoSaveDir, photoFileName);
            // The authority is the package name plus ".provider"; getUriForFile throws if no
            // provider with that authority covers this path.
            Uri imageUrl = FileProvider.getUriForFile(appContext, appContext.getApplicationContext().getPackageName() + ".provider", file);
            //指定照片保存路径（MediaStore.EXTRA_OUTPUT）
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUrl);
            startActivityForResult(intentCamera, requestCameraCode);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoFileName", photoFileName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The default argument keeps the current static value when the bundle lacks the key.
        photoFileName = savedInstanceState.getString("photoFileName", photoFileName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared on each call, so a cancelled or unknown result leaves it empty and nothing is
        // sent to the page.
        picturePath = "";
        if (resultCode == RESULT_OK) {
            if (requestCode == requestCameraCode) {//拍照
                // The camera writes into the file chosen before launch, so the path comes from the
                // folder and the saved name, not from data.
                picturePath = photoSaveDir + photoFileName;
                Log.e("111",picturePath);
                // Runs the page function getPicSuccess with the escaped path as a single-quoted
                // string argument.
                pageView.loadUrl("javascript:getPicSuccess('"+escapeJs(picturePath)+"')");
            } else if (requestCode == requestGalleryCode) {//相册
                Uri originalUri = data.getData();   //获得图片的uri
                // The picker returns a content URI in data, which UriUtils turns into a file path.
                picturePath = UriUtils.getPathFromUri(appContext, originalUri);
                Log.e("222",picturePath);
                pageView.loadUrl("javascript:getPicSuccess('"+escapeJs(picturePath)+"')");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 转义反斜杠和单引号，避免路径中的字符破坏拼接的脚本
    private static String escapeJs(String value) {
        // Backslashes are doubled first, so the escape added for each quote stays single: a'b\c
        // becomes a\'b\\c. Null stays null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @JavascriptInterface
    public void toLoginPage(String str){
        if (TextUtils.equals(str, "login")){
            // LoginActivity opens only for the argument "login", with the extra "tag" set to "1".
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("tag","1");
            startActivity(intent);
        }
    }
    /**
     * Link card from the latest showShareDialog call; the click handlers read this field at click
     * time.
     */
    UMWeb shareWeb12;
    ShareDialog shareDialog15 = null;
    /**
     * Script calls arrive off the main thread, so the card and dialog are built inside
     * runOnUiThread. Only the type "showShareDialog" acts, and the share link is built from
     * shareid and sharetype as query parameters.
     */
    @JavascriptInterface
    public void showShareDialog(String type, String shareid, String sharetype, String title, String shareCopy, String sharePic){
        final String shareUrl = "https://share-host.example/api/share/topic?id="+shareid+"&type="+sharetype;
        Log.e("showShareDialog",type);
        Log.e("title",title);
        Log.e("sharePic", "https://share-host.example:9443/media//"+sharePic);
        Log.e("shareCopy",shareCopy);
        if (TextUtils.equals(type, "showShareDialog")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            shareWeb12 = new UMWeb(shareUrl);
            shareWeb12.setTitle(title);//标题
            // A null or blank sharePic uses the bundled icon_share drawable. Otherwise the name is
            // appended to the remote media path for the thumbnail.
            if (!(sharePic == null || "".equals(sharePic.trim()))){
                shareWeb12.setThumb(new UMImage(appContext,  "https://share-host.example:9443/media//"+sharePic));
            }else {
                shareWeb12.setThumb(new UMImage(appContext, R.drawable.icon_share));  //缩略图
            }
            shareWeb12.setDescription(shareCopy);
            shareDialog15 = new ShareDialog(TopicDetailActivity.this);
            shareDialog15.setContentView(R.layout.activity_share);
            // The height is a third of the screen; for example, a 1920 px screen gives 640 px.
            shareDialog15.setHeight(ScreenUtils.getScreenHeight(TopicDetailActivity.this) / 3);
            shareDialog15.setEnterDuration(300);
            shareDialog15.setExitDuration(300);
            shareDialog15.setTouchOutsideCancelable(true).show();
            View layout = shareDialog15.getContentView();

            RelativeLayout share_wechat = (RelativeLayout)layout.findViewById(R.id.share_wechat);
            RelativeLayout share_qq = (RelativeLayout)layout.findViewById(R.id.share_qq);
            RelativeLayout share_sina = (RelativeLayout)layout.findViewById(R.id.share_sina);
            RelativeLayout share_wechat_circle = (RelativeLayout)layout.findViewById(R.id.share_wechat_circle1);
            TextView tv_cancle = (TextView)layout.findViewById(R.id.tv_cancle);
            // Every platform row does the same thing: it starts a new ShareAction for its
            // SHARE_MEDIA value with the current card and shareListener14, then closes the dialog
            // without waiting for the result.
            share_qq.setOnClickListener(new View.OnClickListener() {// QQ好友
                @Override
                public void onClick(View v) {
                    new ShareAction(TopicDetailActivity.this)
                            .setPlatform(SHARE_MEDIA.QQ)
                            .setCallback(shareListener14)
                            .withMedia(shareWeb12)
                            .share();
                    shareDialog15.dismiss();
                }
            });
            share_wechat.setOnClickListener(new View.OnClickListener() {// 微信好友
                @Override
                public void onClick(View v) {
                    new ShareAction(TopicDetailActivity.this)
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(shareListener14)
                            .withMedia(shareWeb12)
                            .share();
                    shareDialog15.dismiss();
                }
            });
            share_wechat_circle.setOnClickListener(new View.OnClickListener() {// 朋友圈
                @Override
                public void onClick(View v) {
                    new ShareAction(TopicDetailActivity.this)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(shareListener14)
                            .withMedia(shareWeb12)
                            .share();
                    shareDialog15.dismiss();
                }
            });
            share_sina.setOnClickListener(new View.OnClickListener() {// 新浪

                @Override
                public void onClick(View v) {
                    new ShareAction(TopicDetailActivity.this)
                            .setPlatform(SHARE_MEDIA.SINA)
                            .setCallback(shareListener14)
                            .withMedia(shareWeb12)
                            .share();
                    shareDialog15.dismiss();
                }
            });
            // Cancel just closes the dialog; no share starts and the listener is not called.
            tv_cancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareDialog15.dismiss();
                }
            });
                }
            });
        }

    }
    /**
     * Used by all four platform rows. It logs the start and shows a long toast on success, on
     * failure (with the throwable's message) or on cancel.
     */
    private UMShareListener shareListener14 = new UMShareListener() {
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
    /**
     * Releases the Umeng share API for this activity, after the base class teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(TopicDetailActivity.this).release();
    }

}
