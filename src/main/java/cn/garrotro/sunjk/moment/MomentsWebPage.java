/*
 * Loads the moments page from a local HTML file into the fragment's page view and exposes this
 * object to the page's script under the name "momentsPage". The script calls the
 * @JavascriptInterface methods with an action key, and each method compares the key against fixed
 * strings to start the matching screen, passing ids or tags as Intent extras. Keys that match
 * nothing are ignored. The camera and gallery actions start activities for a result, and
 * onActivityResult hands the chosen file path back to the page by calling getPicSuccess. The
 * camera file name is kept in photoFileName across that round trip and is saved with the instance
 * state.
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

import cn.garrotro.base.BaseHomeFragment;
import cn.garrotro.sunjk.support.UriUtils;
import cn.garrotro.sunjk.healthdata.BloodPressureActivity;
import cn.garrotro.sunjk.healthdata.BloodSugarActivity;
import cn.garrotro.sunjk.healthdata.SleepActivity;
import cn.garrotro.sunjk.healthdata.SlimmingActivity;
import cn.garrotro.sunjk.healthdata.SportActivity;
import cn.garrotro.sunjk.home.BannerPageActivity;
import cn.garrotro.sunjk.home.GuahaoActivity;
import cn.garrotro.sunjk.home.HealthActivity;
import cn.garrotro.sunjk.home.HealthDataActivity;
import cn.garrotro.sunjk.home.HealthTest;
import cn.garrotro.sunjk.home.MessageActivity;
import cn.garrotro.sunjk.home.NewsDetailActivity;
import cn.garrotro.sunjk.home.NewsListActivity;
import cn.garrotro.sunjk.home.OnlineInquiryActivity;
import cn.garrotro.sunjk.home.RunningRewardActivity;
import cn.garrotro.sunjk.home.TestReportActivity;
import cn.garrotro.sunjk.home.WelfareActivity;

import java.io.File;

/**
 * 圈子主页
 */

public class MomentsWebPage extends BaseHomeFragment {

    /**
     * Application context set in initContent; the camera branch needs it for FileProvider and the
     * gallery result needs it for UriUtils, so both rely on initContent having run.
     */
    private Context context;
    //拍照和相册的请求code
    private final int cameraRequestCode = 1;
    /**
     * Must differ from cameraRequestCode, because onActivityResult tells the two pickers apart
     * only by this value.
     */
    private final int galleryRequestCode = 2;
    private static final String logTag = MomentsWebPage.class.getSimpleName();
    //加载本地网页
    private static final String momentsUrl = "file:///android_asset/www/pages/moments/mymoments.html";
    //照片存放目录
    private static final String photoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sunhealth/";
    //拍照照片的名字
    public static String photoFileName;
    //福利菜单tag标志
    private static final String welfareTag = "2";


    @Override
    public void initContent() {
        context = getActivity().getApplicationContext();
        // An added interface object becomes visible to the page's script only on the next page
        // load, so it is registered before loadUrl.
        pageView.addJavascriptInterface(this, "momentsPage");
        pageView.loadUrl(momentsUrl);
    }

    /**
     * 跳转到相应功能界面
     * @param action
     */
    @JavascriptInterface
    public void toActivity(final String action){
        Log.i(logTag, "toActivity: " + action);
        // A key that matches no branch, including null (TextUtils.equals is false for null against
        // a literal), starts nothing.
        if (TextUtils.equals(action, "onlineInquiry")){
            startActivity(new Intent(getActivity(), OnlineInquiryActivity.class));

        } else if (TextUtils.equals(action, "guahao")){
            startActivity(new Intent(getActivity(), GuahaoActivity.class));

        } else if (TextUtils.equals(action, "healthTest")){
            startActivity(new Intent(getActivity(), HealthTest.class));

        } else if (TextUtils.equals(action, "healthData")){
            startActivity(new Intent(getActivity(), HealthDataActivity.class));

        } else if (TextUtils.equals(action, "testReport")){
            startActivity(new Intent(getActivity(), TestReportActivity.class));

        } else if (TextUtils.equals(action, "enterpriseWelfare")){
            Intent intent = new Intent(getActivity(), WelfareActivity.class);
            // Tag "1" opens the enterprise welfare page, as from the home tab.
            intent.putExtra("tag","1");
            startActivity(intent);

        } else if (TextUtils.equals(action, "runningReward")){
            startActivity(new Intent(getActivity(), RunningRewardActivity.class));

        } else if (TextUtils.equals(action, "healthActivity")){
            startActivity(new Intent(getActivity(), HealthActivity.class));

        } else if (TextUtils.equals(action, "newsList")){
            Log.e("home==toactivity", "newsList");
            Intent intent = new Intent(getActivity(), NewsListActivity.class);
            startActivity(intent);

        } else if (TextUtils.equals(action, "message")){
            startActivity(new Intent(getActivity(), MessageActivity.class));

        } else if (TextUtils.equals(action, "xiangce")) {
            // ACTION_GET_CONTENT lets any app that serves images pick one; its Uri comes back in
            // onActivityResult under galleryRequestCode.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");//选择图片
            startActivityForResult(intent, galleryRequestCode);
        } else if (TextUtils.equals(action, "xiangji")) {
            // The millisecond timestamp gives each capture a new name such as
            // sunhealth<millis>.jpg; it is kept in the field because onActivityResult must rebuild
            // the same path later.
            photoFileName = "sunhealth" + System.currentTimeMillis() +".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //指定调用相机拍照后照片的存储目录
            File dirfile = new File(photoDir);
            // mkdirs also creates any missing parent directories; its result is not checked.
            if (!dirfile.exists()){
                dirfile.mkdirs();
            }
            File file = new File(photoDir, photoFileName);
            // The camera app gets a content Uri rather than a file path; the authority must match
            // a FileProvider declared for this package with a path covering photoDir, or
            // getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() +".provider",
                    file);
            // With EXTRA_OUTPUT the camera writes the image to this Uri, so the result is read
            // back from photoDir plus photoFileName rather than from the returned Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, cameraRequestCode);
        }else if (TextUtils.equals(action, "search")){// 搜索
            startActivity(new Intent(getActivity(), SearchMomentActivity.class));
        }
    }

    /**
     * 跳转到热门单独界面，界面内部网页包含搜索框
     * @param url
     * @param idStr
     */
    @JavascriptInterface
    public void toMoreActivity(final String url, final String idStr){
        // Only the key "moreHot" is handled; for example ("moreHot", "12") opens MoreHotActivity
        // with the "id" extra "12".
        if (TextUtils.equals(url, "moreHot")){
            Intent intent = new Intent(getActivity(), MoreHotActivity.class);
            intent.putExtra("id", idStr);
            startActivity(intent);
        }
    }

    /**
     * 跳转到新闻详情界面
     * @param url
     * @param idStr
     */
    @JavascriptInterface
    public void goToNewsDetail(final String url, final String idStr){
        // Only the key "newspage" opens the detail screen, and idStr is passed on unchanged as
        // "id".
        if(TextUtils.equals(url,"newspage")) {
               Log.e("goToNewsDetail",url+idStr);
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                intent.putExtra("id", idStr);
                startActivity(intent);
        }
    }

    /**
     * 跳转到banner指定网页
     * @param url
     * @param tel
     */
    @JavascriptInterface
    public void toBannerLink(final String url, final String tel){
        Log.i(logTag, "toBannerLink: " + tel);
        // tel is forwarded as the "linkUrl" extra only when the key matches and tel is not null,
        // empty or whitespace; for example ("toBannerLink", "   ") is dropped because trim()
        // leaves an empty string.
        if (TextUtils.equals(url, "toBannerLink")
                && !TextUtils.isEmpty(tel)
                && !TextUtils.isEmpty(tel.trim())){
            Intent intent = new Intent(getActivity(), BannerPageActivity.class);
            intent.putExtra("linkUrl", tel);
            startActivity(intent);
        }
    }


    /**
     * 话题详情
     * @param action
     * @param idStr
     */
    @JavascriptInterface
    public void toTopicActivity(final String action, final String idStr){
        // idStr becomes the "id" extra of TopicDetailActivity only for the key "topicDetail".
        if (TextUtils.equals(action, "topicDetail")){
            Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
            intent.putExtra("id", idStr);
            startActivity(intent);
        }
    }

    /**
     * 单独一条说说
     * @param action
     * @param idStr
     */
    @JavascriptInterface
    public void toHotMomentActivity(final String action, final String idStr){
        // idStr becomes the "id" extra of MomentDetailActivity only for the key "hotMomentDetail".
        if (TextUtils.equals(action, "hotMomentDetail")){
            Intent intent = new Intent(getActivity(), MomentDetailActivity.class);
            intent.putExtra("id", idStr);
            startActivity(intent);
        }
    }

    /**
     * 跳转到模块对应界面
     * @param action
     */
    @JavascriptInterface
    public void toDeviceActivity(final String action) {
        Log.e("tag", action);
        // Every branch passes welfareTag as "tag"; sportPersonalInfo and sportIndex both open
        // SportActivity and differ only by the extra "sport".
        if (TextUtils.equals(action, "sportPersonalInfo")) {
            Intent intent = new Intent(getActivity(), SportActivity.class);
            intent.putExtra("tag",welfareTag);
            intent.putExtra("sport","sportPersonalInfo");
            startActivity(intent);

        } else if (TextUtils.equals(action, "sportIndex")) {
            Intent intent = new Intent(getActivity(), SportActivity.class);
            intent.putExtra("tag",welfareTag);
            startActivity(intent);

        } else if (TextUtils.equals(action, "toSleep")) {
            Intent intent = new Intent(getActivity(), SleepActivity.class);
            intent.putExtra("tag",welfareTag);
            startActivity(intent);

        } else if (TextUtils.equals(action, "toBloodPressure")) {
            Intent intent = new Intent(getActivity(), BloodPressureActivity.class);
            intent.putExtra("tag",welfareTag);
            startActivity(intent);

        } else if (TextUtils.equals(action, "toBloodSugar")) {
            Intent intent = new Intent(getActivity(), BloodSugarActivity.class);
            intent.putExtra("tag",welfareTag);
            startActivity(intent);

        } else if (TextUtils.equals(action, "toSlimming")) {
            Intent intent = new Intent(getActivity(), SlimmingActivity.class);
            intent.putExtra("tag",welfareTag);
            startActivity(intent);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // -1 is Activity.RESULT_OK; a cancelled or failed picker sends nothing to the page.
        if (resultCode == -1 && requestCode == cameraRequestCode){
            // photoDir already ends in a slash, giving <external
            // storage>/sunhealth/sunhealth<millis>.jpg, provided photoFileName still holds the
            // name set when the camera was started.
            String filePath = photoDir + photoFileName;
            pageView.loadUrl("javascript:getPicSuccess('" + filePath + "')");
        }else if (resultCode == -1 && requestCode == galleryRequestCode){
            Uri uri = data.getData();
            // The gallery returns a Uri, and UriUtils resolves it to a file path for the page.
            String filePath = UriUtils.getFilePath(context, uri);
            // Without escaping, a quote in the path would end the script's string literal early;
            // for example it's.jpg is sent as it\'s.jpg.
            pageView.loadUrl("javascript:getPicSuccess('" + escapeJs(filePath) + "')");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragment can be recreated while the camera app is in front, and a static field is
        // lost if the process is killed, so the pending name is saved here.
        outState.putString("photoFileName", photoFileName);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the saved name so that a camera result arriving after recreation still maps
            // to the right file.
            photoFileName = savedInstanceState.getString("photoFileName");
        }
    }

    //转义反斜杠和单引号，防止路径破坏js字符串
    private static String escapeJs(String text) {
        // A null path passes through, and string concatenation then writes null into the script
        // call as getPicSuccess('null').
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first; if quotes were escaped first, their added backslash would
        // be doubled too, turning ' into \\' and ending the string.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }
}
