/*
 * Help-and-feedback page registered as "helpPages" that can request an image from a gallery picker
 * or the camera. For the camera, it names a timestamped .jpg in the vitaday folder on external
 * storage and hands the camera a FileProvider URI for that file. onActivityResult then turns
 * either result into a file path and passes it, escaped, to the page's getPicSuccess function. The
 * static imageFileName links the two steps and is saved with instance state so the path can be
 * rebuilt after recreation.
 */
package cn.garrotro.sunjk.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.sunjk.support.ActivityUtils;
import cn.garrotro.sunjk.support.UriUtils;

import java.io.File;

/**
 * 帮助与反馈
 */
public class HelpActivity extends BaseShareActivity {

    private String url = "file:///android_asset/www/pages/mine/myhelpandfeedback.html";
    private String mimeType = "image/*";
    /**
     * onActivityResult compares against the literals 1 and 2, which match these two codes.
     */
    private final int requestCamera = 1;   //相机1
    private final int requestGallery = 2;  //相册2
    /**
     * Static and public, so every instance of this class shares the same pending camera file name.
     */
    public static String imageFileName;
    private String picPath;
    File imageDir;
    private Context context;
    /**
     * Ends with a slash, so saveDir + imageFileName forms the full path, for example
     * ".../vitaday/12345.jpg".
     */
    private String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/vitaday/";

    @Override
    public void initContent() {
        context = getApplicationContext();
        ActivityUtils.addActivity(this);
        // 允许js自动打开窗口
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(url);
        pageView.addJavascriptInterface(this, "helpPages");
    }

    /**
     * 返回
     */
    @JavascriptInterface
    public void back(String back) {
        if (TextUtils.equals(back, "back")) {
            finish();
        }
    }


    /**
     * 选择相册图片，拍照
     */
    @JavascriptInterface
    public void toActivity(String tag) {
        if (TextUtils.equals(tag, "xiangce")) {
            //相册
            Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
            getImage.setType(mimeType);
            startActivityForResult(getImage, requestGallery);

        } else if (TextUtils.equals(tag, "xiangji")) {
            //调用相机
            imageFileName = System.currentTimeMillis() + ".jpg";
            Intent itt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageDir = new File(saveDir);
            if (!imageDir.exists()) {
                // Creates the folder before the URI is built, so the camera has a directory to
                // write into.
                imageDir.mkdirs();
            }
            File file = new File(saveDir, imageFileName);
            //调用相机
            itt.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file));
            startActivityForResult(itt, requestCamera);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first so a cancelled or unrecognised result sends nothing to the page.
        picPath = "";
        if (resultCode == RESULT_OK && requestCode == 1) {
            //拍照
            picPath = saveDir + imageFileName;
            Log.e("111",picPath);
            pageView.loadUrl("javascript:getPicSuccess('" + escapeJs(picPath) + "')");
        } else if (resultCode == RESULT_OK && requestCode == 2) {
            // 根据相册得到选择图片的路径
            picPath = UriUtils.getPath(this, data.getData());
            Log.e("222",picPath);
            pageView.loadUrl("javascript:getPicSuccess('" + escapeJs(picPath) + "')");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageFileName", imageFileName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the pending name so a camera result that arrives after recreation still finds
        // its file.
        imageFileName = savedInstanceState.getString("imageFileName");
    }

    // 转义后作为js字符串参数传入
    private static String escapeJs(String value) {
        // Backslashes are doubled first so the ones added before quotes are not doubled again; for
        // example, a'b becomes a\'b, and null becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public void onBackPressed() {
        // System back leaves the screen only from the main help page; on any other page inside the
        // WebView it steps back in history.
        if(pageView.getUrl().contains("myhelpandfeedback.html")){
            back("back");
        }else{
            pageView.goBack();
        }
    }

}
