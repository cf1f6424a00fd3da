/*
 * Personal-profile page registered as "personal" that can request a photo from the gallery or the
 * camera and pass the resulting file path, escaped, to the page's getPicSuccess. It can also open
 * BindPhoneActivity with tag "0". The activity keeps a static reference to the instance that ran
 * initContent last, so BindPhoneActivity can close it through markReloadAfterResult. The static
 * imageFileName links the camera request to its result and is saved with instance state.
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
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.sunjk.support.ActivityUtils;
import cn.garrotro.sunjk.support.UriUtils;

import java.io.File;

/**
 * 个人资料
 */
public class PersonalActivity extends BaseShareActivity {
    private String url = "file:///android_asset/www/pages/mine/myinfomation.html";   //个人资料页面
    private String picPath;
    private String mimeType = "image/*";
    private String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/vitaday/";
    private final int requestGallery = 2;  //相册
    private final int requestCamera = 1;   //相机
    private Context context;
    public static String imageFileName;
    File imageDir;
    /**
     * Cleared in onDestroy only while it still points at the instance being destroyed, so an older
     * instance's teardown cannot wipe a newer one.
     */
    private static PersonalActivity instance;

    @Override
    public void initContent() {
        // Overwritten on every initContent() and cleared again in onDestroy().
        instance = this;
        context = getApplicationContext();
        ActivityUtils.addActivity(this);
        initWebView();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageFileName", imageFileName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Fills the name only when the static is null, as after process recreation; a value still
        // held in the static is kept.
        if (imageFileName == null) {
            imageFileName = savedInstanceState.getString("imageFileName");
        }
    }

    private void initWebView() {
        // The interface is registered before the page is loaded.
        pageView.addJavascriptInterface(this, "personal");
        // 允许js自动打开窗口
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(url);
        pageView.getSettings().setJavaScriptEnabled(true);
        pageView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);  //默认缩放模式
        pageView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  //自适应屏幕

        // Only logs and returns false, so the WebView still handles every touch itself.
        pageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                System.out.println("onTouch============");
                return false;
            }
        });

    }

    @JavascriptInterface
    public void back(String tag) {
        if (TextUtils.equals(tag, "back")) {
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
            imageFileName = "vitaday" + System.currentTimeMillis() + ".jpg";
            Intent itt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageDir = new File(saveDir);
            if (!imageDir.exists()) {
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
        picPath = "";
        if (resultCode == RESULT_OK && requestCode == 1) {
            //拍照
            picPath = saveDir + imageFileName;
            Log.w("111", picPath);
            pageView.loadUrl("javascript:getPicSuccess('" + escapeJs(picPath) + "');");
        } else if (resultCode == RESULT_OK && requestCode == 2) {
            // 根据相册得到选择图片的路径
            picPath = UriUtils.getPath(this, data.getData());
            Log.w("222", picPath);
            pageView.loadUrl("javascript:getPicSuccess('" + escapeJs(picPath) + "');");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // 转义后作为js字符串参数传入
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped so the added backslashes stay single;
        // null becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    @JavascriptInterface
    public void toBindPhoneActivity(String tag) {
        if (TextUtils.equals(tag, "bindPhone")) {
            Intent intent = new Intent(PersonalActivity.this, BindPhoneActivity.class);
            // Tag "0" makes BindPhoneActivity only close on back, returning here.
            intent.putExtra("tag", "0");
            startActivity(intent);
        }
    }

    /**
     * Finishes whatever instance initContent() stored last, if any (none when BindPhone came from
     * login).
     */
    public static void markReloadAfterResult() {
        if (instance != null) {
            instance.finish();
        }
    }
}
