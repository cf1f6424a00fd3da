/*
 * Hosts a bundled HTML page of hot topics in the activity's WebView and exposes itself to that
 * page's script as "momentsPage", so the page can close the screen, open login, open a share
 * dialog or ask for a photo. initContent reads the "id" extra and uses it to pick which of two
 * asset URLs to load. Share requests build a UMWeb link card and show a ShareDialog whose rows
 * each start a Umeng ShareAction reporting to shareListener13. Photo requests start a camera or
 * picker activity; onActivityResult turns the result into a file path and passes it back by
 * calling the page's getPicSuccess function. photoFileName is static and is also saved in the
 * instance state, so the camera path can be rebuilt after recreation.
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

public class MoreHotActivity extends BaseShareActivity {

    private Context appContext;
    private String topicId;
    /**
     * Both URLs point at the same bundled page and differ only in the "type" field of the JSON
     * passed through the arg query parameter: 0 here, 1 in topicUrlType1.
     */
    private String topicUrlType0 = "file:///android_asset/www/pages/moments/allhottopic.html?arg=[{\"id\":0,\"type\":0,\"liTypeName\":\"全部\",\"liTypeId\":\"0\"}]";
    private String topicUrlType1 = "file:///android_asset/www/pages/moments/allhottopic.html?arg=[{\"id\":0,\"type\":1,\"liTypeName\":\"全部\",\"liTypeId\":\"0\"}]";

    /**
     * The topic id is read before loading because the loader chooses the URL from it.
     */
    @Override
    public void initContent() {
        appContext = getApplicationContext();
        readTopicId();
        markReloadAfterResult();
    }

    /**
     * Chooses the page by exact string match: "0" loads topicUrlType0 and "1" loads topicUrlType1.
     * Any other id loads nothing, but the script bridge is still registered. The "id" extra is
     * expected to be present, since equals is called on it directly.
     */
    private void markReloadAfterResult() {
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if(topicId.equals("0")){
            pageView.loadUrl(topicUrlType0);
        }else if(topicId.equals("1")){
            pageView.loadUrl(topicUrlType1);
        }
        // Registers this activity under the name "momentsPage", so each @JavascriptInterface
        // method below becomes callable from the page script.
        pageView.addJavascriptInterface(this, "momentsPage");
    }

    private void readTopicId() {
        topicId = getIntent().getStringExtra("id");
    }


    /**
     * Only the exact argument "back" closes the activity; any other string, including null, is
     * ignored.
     */
    @JavascriptInterface
    public void back(String str){
        if (TextUtils.equals(str, "back")){
            finish();
        }
    }

    /**
     * Opens LoginActivity only when the page passes "login", and puts the extra "tag" with the
     * value "1" on the intent.
     */
    @JavascriptInterface
    public void toLoginPage(String str){
        if (TextUtils.equals(str, "login")){
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("tag","1");
            startActivity(intent);
        }
    }

    /**
     * Link card built by the latest showShareDialog call. The platform click handlers read this
     * field at the moment of the click, so they all share whichever card was built last.
     */
    UMWeb shareWeb11;
    ShareDialog shareDialog14 = null;
    //发送图片功能所需变量
    private String imageMimeType = "image/*";//图片类型
    /**
     * Request codes that onActivityResult uses to tell camera results (1) from gallery results
     * (2).
     */
    private final int requestCameraCode = 1;//拍照的requestCode
    private final int requestGalleryCode = 2;//相册的requestCode
    /**
     * Ends with a slash so that plain string concatenation with photoFileName gives a full path,
     * which onActivityResult relies on.
     */
    private String photoSaveDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/sunhealth/";  //目录
    private String picturePath;
    /**
     * Static, so one name is shared by every instance of this class; toActivity sets it and
     * onActivityResult reads it.
     */
    public static String photoFileName;//照片文件名
    File photoDir;

    /**
     * Page script calls arrive on a WebView thread, not the main thread, so the card and dialog
     * are built inside runOnUiThread. Only the type "showShareDialog" does anything; the other
     * arguments only feed the share link, title, description and thumbnail.
     */
    @JavascriptInterface
    public void showShareDialog(String type, String shareid, String sharetype, String title, String shareCopy, String sharePic){
        // shareid and sharetype are concatenated straight into the id and type query parameters of
        // the share link.
        final String shareUrl = "https://share-host.example/api/share/topic?id="+shareid+"&type="+sharetype;
        Log.e("showShareDialog",type);
        Log.e("title",title);
        Log.e("sharePic", "https://share-host.example:9443/media//"+sharePic);
        Log.e("shareCopy",shareCopy);
        if (TextUtils.equals(type, "showShareDialog")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            shareWeb11 = new UMWeb(shareUrl);
            shareWeb11 = new UMWeb(shareUrl);
            shareWeb11.setTitle(title);//标题
            // A null, empty or whitespace-only sharePic falls back to the bundled icon drawable.
            // Otherwise the name is appended to the remote media path to form the thumbnail URL.
            if (!(sharePic == null || "".equals(sharePic.trim()))){
                shareWeb11.setThumb(new UMImage(appContext, "https://share-host.example:9443/media//"+sharePic));
            }else {
                shareWeb11.setThumb(new UMImage(appContext, R.drawable.icon));  //缩略图
            }
            shareWeb11.setDescription(shareCopy);
            shareDialog14 = new ShareDialog(MoreHotActivity.this);
            shareDialog14.setContentView(R.layout.activity_share);
            // The dialog is one third of the screen height; for example, a 1920 px screen gives
            // 640 px.
            shareDialog14.setHeight(ScreenUtils.getScreenHeight(MoreHotActivity.this) / 3);
            shareDialog14.setEnterDuration(300);
            shareDialog14.setExitDuration(300);
            // Tapping outside the dialog cancels it. The row views are then looked up in the
            // activity_share content.
            shareDialog14.setTouchOutsideCancelable(true).show();
            View layout = shareDialog14.getContentView();

            RelativeLayout share_wechat = (RelativeLayout)layout.findViewById(R.id.share_wechat);
            RelativeLayout share_qq = (RelativeLayout)layout.findViewById(R.id.share_qq);
            RelativeLayout share_sina = (RelativeLayout)layout.findViewById(R.id.share_sina);
            RelativeLayout share_wechat_circle = (RelativeLayout)layout.findViewById(R.id.share_wechat_circle1);
            TextView tv_cancle = (TextView)layout.findViewById(R.id.tv_cancle);
            // Each platform row follows the same steps: it starts a new ShareAction for its
            // SHARE_MEDIA value with the current card and shareListener13, then dismisses the
            // dialog without waiting. The outcome arrives later through the listener.
            share_qq.setOnClickListener(new View.OnClickListener() {// QQ好友

                @Override
                public void onClick(View v) {
                    new ShareAction(MoreHotActivity.this)
                            .setPlatform(SHARE_MEDIA.QQ)
                            .setCallback(shareListener13)
                            .withMedia(shareWeb11)
                            .share();
                    shareDialog14.dismiss();
                }
            });
            share_wechat.setOnClickListener(new View.OnClickListener() {// 微信好友

                @Override
                public void onClick(View v) {
                    new ShareAction(MoreHotActivity.this)
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(shareListener13)
                            .withMedia(shareWeb11)
                            .share();
                    shareDialog14.dismiss();

                }
            });
            share_wechat_circle.setOnClickListener(new View.OnClickListener() {// 朋友圈

                @Override
                public void onClick(View v) {
                    new ShareAction(MoreHotActivity.this)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(shareListener13)
                            .withMedia(shareWeb11)
                            .share();
                    shareDialog14.dismiss();
                }
            });
            share_sina.setOnClickListener(new View.OnClickListener() {// 新浪

                @Override
                public void onClick(View v) {
                    new ShareAction(MoreHotActivity.this)
                            .setPlatform(SHARE_MEDIA.SINA)
                            .setCallback(shareListener13)
                            .withMedia(shareWeb11)
                            .share();
                    shareDialog14.dismiss();
                }
            });
            // Cancel only dismisses the dialog; no share starts and the listener is never called.
            tv_cancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareDialog14.dismiss();
                }
            });
                }
            });
        }

    }

    /**
     * Shared by all four platform rows. It logs the start, and shows a long toast on the
     * application context for success, for failure (with the throwable's message) or for
     * cancellation.
     */
    private UMShareListener shareListener13 = new UMShareListener() {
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
     * Releases the Umeng share API held for this activity, after the base class has torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(MoreHotActivity.this).release();
    }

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
            // The FileProvider authority is the package name plus ".provider"; getUriForFile
            // throws if no provider with that authority covers this path.
            Uri imageUrl = FileProvider.getUriForFile(appContext, appContext.getApplicationContext().getPackageName() + ".provider", file);
            //指定照片保存路径（MediaStore.EXTRA_OUTPUT）
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUrl);
            startActivityForResult(intentCamera, requestCameraCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reset on every result, so a cancelled or unmatched request leaves it empty and calls
        // nothing in the page.
        picturePath = "";
        if (resultCode == RESULT_OK) {
            if (requestCode == requestCameraCode) {//拍照
                // The camera writes into the file chosen in toActivity, so the path is rebuilt
                // from the folder and the saved name rather than read from data.
                picturePath = photoSaveDir + photoFileName;
                Log.e("111",picturePath);
                // The escaped path is wrapped in single quotes inside a javascript: URL, which
                // calls the page's getPicSuccess function with it.
                pageView.loadUrl("javascript:getPicSuccess('"+escapeJs(picturePath)+"')");
            } else if (requestCode == requestGalleryCode) {//相册
                Uri originalUri = data.getData();   //获得图片的uri
                // A gallery result carries a content URI in data; UriUtils converts it to a file
                // path before it goes to the page.
                picturePath = UriUtils.getPathFromUri(appContext, originalUri);
                Log.e("222",picturePath);
                pageView.loadUrl("javascript:getPicSuccess('"+escapeJs(picturePath)+"')");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps the pending photo name, so a recreated activity can still build the camera result
     * path.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoFileName", photoFileName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoFileName = savedInstanceState.getString("photoFileName");
    }

    // 转义反斜杠和单引号，避免路径中的字符破坏拼接的脚本
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for each quote
        // is not doubled again: a'b\c becomes a\'b\\c. Null stays null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

}
