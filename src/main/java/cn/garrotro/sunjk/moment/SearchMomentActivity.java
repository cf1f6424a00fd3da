/*
 * Shows the bundled moment search page in the WebView and registers itself as "momentsPage", so
 * the page script can close the screen, open login or ask for a photo. Photo requests launch a
 * gallery picker or the camera. onActivityResult sends the resulting file path back to the page
 * through its getPicSuccess function. The static photoFileName, set before a camera launch, is
 * also written to the saved instance state so it survives recreation.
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
import android.webkit.JavascriptInterface;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.sunjk.activity.LoginActivity;
import cn.garrotro.sunjk.support.UriUtils;

import java.io.File;

public class SearchMomentActivity extends BaseShareActivity {
    private Context appContext;
    private String searchUrl = "file:///android_asset/www/pages/moments/searchmoment.html";

    @Override
    public void initContent() {
        appContext = getApplicationContext();
        initWebView();
    }

    private void initWebView() {
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(searchUrl);
        pageView.addJavascriptInterface(this, "momentsPage");
    }

    @JavascriptInterface
    public void back(String str){
        // Closes only on the exact string "back"; anything else, null included, is ignored.
        if (TextUtils.equals(str, "back")){
            finish();
        }
    }

    @JavascriptInterface
    public void toLoginPage(String str){
        if (TextUtils.equals(str, "login")){
            // Runs only for the argument "login" and puts the extra "tag" with the value "1" on
            // the intent.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("tag","1");
            startActivity(intent);
        }
    }

    //发送图片功能所需变量
    private String imageMimeType = "image/*";//图片类型
    private final int requestCameraCode = 1;//拍照的requestCode
    private final int requestGalleryCode = 2;//相册的requestCode
    /**
     * The trailing slash lets onActivityResult join the folder and file name by plain
     * concatenation.
     */
    private String photoSaveDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/sunhealth/";  //目录
    private String picturePath;
    /**
     * Static, so one value is shared by all instances of this class.
     */
    public static String photoFileName;//照片文件名
    File photoDir;

    /**
     * Values other than "xiangce" or "xiangji" are ignored. The camera branch names the file from
     * the current millisecond count (for example sunhealth123.jpg), creates the folder if it is
     * missing and passes a FileProvider URI, with the package name plus ".provider" as authority,
     * as EXTRA_OUTPUT.
     */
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
            Uri imageUrl = FileProvider.getUriForFile(appContext, appContext.getApplicationContext().getPackageName() + ".provider", file);
            //指定照片保存路径（MediaStore.EXTRA_OUTPUT）
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUrl);
            startActivityForResult(intentCamera, requestCameraCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first, so cancelled or unknown results send nothing to the page.
        picturePath = "";
        if (resultCode == RESULT_OK) {
            if (requestCode == requestCameraCode) {//拍照
                // The camera returns no path in data, so the path is rebuilt from the name chosen
                // before launch.
                picturePath = photoSaveDir + photoFileName;
                Log.e("111",picturePath);
                pageView.loadUrl("javascript:getPicSuccess('"+escapeJs(picturePath)+"')");
            } else if (requestCode == requestGalleryCode) {//相册
                Uri originalUri = data.getData();   //获得图片的uri
                // The picker's content URI is turned into a file path by UriUtils before it is
                // escaped and sent.
                picturePath = UriUtils.getPathFromUri(appContext, originalUri);
                Log.e("222",picturePath);
                pageView.loadUrl("javascript:getPicSuccess('"+escapeJs(picturePath)+"')");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoFileName", photoFileName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the name written in onSaveInstanceState; getString returns null when the key is
        // absent.
        photoFileName = savedInstanceState.getString("photoFileName");
    }

    // 转义反斜杠和单引号，避免路径中的字符破坏拼接的脚本
    private static String escapeJs(String value) {
        // Doubles backslashes before escaping quotes, so a'b\c becomes a\'b\\c inside the
        // single-quoted script argument.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
