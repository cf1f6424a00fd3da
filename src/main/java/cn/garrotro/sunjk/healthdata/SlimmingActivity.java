/*
 * Hosts a local HTML slimming page in the inherited WebView and acts as its native bridge,
 * registered for script as slimmingPage. The page calls the JavascriptInterface methods to pick a
 * device, request measurements, pick or take a photo, open news, share a report or go back.
 * Measurements come either over Bluetooth through fetchBleData or from the SDK's stored-data query
 * through fetchApiData. Both listeners hand results to the shared handler as messages, and the
 * handler turns each SlimmingBean into JSON and pushes it into the page through getAPIData or
 * getBleStatus. The device fields are first filled from the launching intent, getApiDataByDevice
 * may overwrite them later, and each fetch reads them at the moment it is called.
 */
package cn.garrotro.sunjk.healthdata;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.garrotro.sunjk.device.DeviceActivity;
import cn.garrotro.sunjk.dialog.ShareDialog;
import cn.garrotro.sunjk.home.NewsDetailActivity;
import cn.garrotro.sunjk.support.ScreenUtils;
import cn.garrotro.sunjk.support.UriUtils;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoQueryApiDataListener;
import cn.jalvovio.lib.model.DataBean;
import cn.jalvovio.lib.model.SlimmingBean;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * pageView is the WebView inherited from BaseShareActivity; every result reaches the page through
 * its loadUrl with a javascript: call.
 */
public class SlimmingActivity extends BaseShareActivity {

    /**
     * Launch mode read from the intent's tag extra; only "1" copies device fields from the intent.
     */
    private String tag;
    /**
     * Set to this activity in initContent and used as the Context for FileProvider and share
     * thumbnails, so it is null until initContent has run.
     */
    private Context context4;
    private String deviceId;
    private String deviceSn;
    private String deviceNo;
    private String deviceName;
    /**
     * A value of 1 selects the Bluetooth path in getApiData and getApiDataByDevice; any other
     * value, including the default 0, selects the stored-data query.
     */
    private  int linkType;
    /**
     * Loaded by initContent; back("backToPage") does not go back while this URL is the current
     * page.
     */
    private String indexUrl = "file:///android_asset/www/pages/slim/slimIndex.html";
    /**
     * Assigned only when a camera capture starts, to the storageDir folder, which is created if
     * absent.
     */
    File photoDir;

    /**
     * Reset to empty at the start of every onActivityResult, then set to the image path sent to
     * the page.
     */
    private String picPath;

    /**
     * Profile values for the Bluetooth fetch; nothing in this class changes them, and height and
     * weight each go into the params raised by one, so 170 and 60 are sent as 171 and 61.
     */
    private int sex = 0;
    private int height = 170;
    private int weight = 60;
    private String birthday = "1995-01-01";

    /**
     * Any image type, for the gallery picker started in toActivity.
     */
    private String mimeType = "image/*";
    /**
     * onActivityResult compares against the literals 1 and 2, not these fields, so the two values
     * have to stay 1 and 2.
     */
    private final int cameraRequestCode =1;
    private final int galleryRequestCode=2 ;

    /**
     * File name of the pending camera capture, the current millisecond time plus .jpg.
     * onActivityResult rebuilds the path from it, and it is saved and restored with the instance
     * state so it survives recreation of the activity while the camera is in front.
     */
    public static String photoName;
    /**
     * Ends with a slash, so storageDir + photoName forms the full path that onActivityResult
     * reports.
     */
    private String storageDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/healthapp/";

    /**
     * Passed unchanged as the typeId extra to DeviceActivity.
     */
    private   String deviceTypeId = "10004";
    /**
     * Handler codes: bleStatusMsg carries a status String, listDataMsg a List of SlimmingBean, and
     * the literal 1001 a single SlimmingBean from Bluetooth.
     */
    private final int bleStatusMsg = 1002;
    private final int listDataMsg = 1010;
    /**
     * Built when the activity is constructed, so it handles messages on that thread's looper; the
     * SDK listeners post here rather than touch the WebView. Each branch turns msg.obj into text
     * and quotes it as a JavaScript string literal before calling into the page.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<SlimmingBean> list;
            JSONObject json;
            SlimmingBean bean;
            switch (msg.what) {
                case bleStatusMsg:
                    // JSONObject.quote escapes the status as a string literal, so a status such as
                    // ready arrives as getBleStatus("ready") and quotes or backslashes inside it
                    // cannot break the script.
                    final String status = (String) msg.obj;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageView.loadUrl("javascript:getBleStatus(" + JSONObject.quote(status) + ")");
                        }
                    });
                    break;
                // 蓝牙设备返回的单条数据
                case 1001:
                    SlimmingBean obj = (SlimmingBean) msg.obj;
                    Log.e("DATA_BLOOD_PRESSURE", obj.getData_source() + "");
                    // The page receives this object as a string and has to parse it; a single
                    // reading arrives as one object, while listDataMsg sends an array to the same
                    // getAPIData.
                    final JSONObject object = new JSONObject();
                    long measure_time = obj.getMeasure_time();
                    int open_profile_id = obj.getOpen_profile_id();
                    float bmi = obj.getBmi();
                    float bone_mass = obj.getBone_mass();
                    float fat_ratio = obj.getFat_ratio();
                    int fat_scale = obj.getFat_scale();
                    // This local shadows the int weight field within this branch; the bean's
                    // double value is what goes into the JSON.
                    double weight = obj.getWeight();
                    int operationType = obj.getOperationType();
                    float metabolism = obj.getMetabolism();
                    float muscle = obj.getMuscle();
                    float moisture = obj.getMoisture();

                    try {
                        // data_source takes deviceName from the launch intent; the bean's own data
                        // source is only logged above.
                        object.put("data_source", deviceName);
                        object.put("measure_time", measure_time);
                        object.put("open_profile_id", open_profile_id);
                        object.put("bmi", bmi);
                        object.put("bone_mass", bone_mass);
                        object.put("fat_ratio", fat_ratio);
                        object.put("fat_scale", fat_scale);
                        object.put("device_sn", deviceSn);
                        object.put("device_no", deviceNo);
                        object.put("device_id", deviceId);
                        object.put("weight", weight);
                        object.put("operationType", operationType);
                        object.put("metabolism", metabolism);
                        object.put("muscle", muscle);
                        object.put("moisture", moisture);

                        Log.e("==data==",object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageView.loadUrl("javascript:getAPIData(" + JSONObject.quote(object.toString()) + ")");
                        }
                    });
                    break;
                case listDataMsg:
                    // Unchecked cast: fetchApiData posts a List of SlimmingBean under this code,
                    // and an empty list on error, which reaches the page as getAPIData("[]").
                    list = (List<SlimmingBean>) msg.obj;
                    final JSONArray array = new JSONArray();
                    // Each bean becomes one object with the same keys as the single-reading
                    // branch, kept in list order.
                    for (int i = 0; i < list.size(); i++) {
                        json = new JSONObject();
                        bean = list.get(i);
                        long measure_time1 = bean.getMeasure_time();
                        int open_profile_id1 = bean.getOpen_profile_id();
                        float bmi1 = bean.getBmi();
                        float bone_mass1 = bean.getBone_mass();
                        float fat_ratio1 = bean.getFat_ratio();
                        int fat_scale1 = bean.getFat_scale();
                        double weight1 = bean.getWeight();
                        int operationType1 = bean.getOperationType();
                        float metabolism1 = bean.getMetabolism();
                        float muscle1 = bean.getMuscle();
                        float moisture1 = bean.getMoisture();

                        try {
                            json.put("data_source", deviceName);
                            json.put("measure_time", measure_time1);
                            json.put("open_profile_id", open_profile_id1);
                            json.put("bmi", bmi1);
                            json.put("bone_mass", bone_mass1);
                            json.put("fat_ratio", fat_ratio1);
                            json.put("fat_scale", fat_scale1);
                            json.put("device_sn", deviceSn);
                            json.put("device_no", deviceNo);
                            json.put("device_id", deviceId);
                            json.put("weight", weight1);
                            json.put("operationType", operationType1);
                            json.put("metabolism", metabolism1);
                            json.put("muscle", muscle1);
                            json.put("moisture", moisture1);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even when a put above threw, so the array holds exactly one entry
                        // per bean.
                        array.put(json);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageView.loadUrl("javascript:getAPIData(" + JSONObject.quote(array.toString()) + ")");
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Reads the launch extras into the device fields, lets script open windows, loads indexUrl and
     * registers this activity as slimmingPage so the page can call the methods marked
     * JavascriptInterface.
     */
    @Override
    public void initContent() {
        context4 = this ;
        markReloadAfterResult();
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(indexUrl);
        pageView.addJavascriptInterface(this, "slimmingPage");
    }

    /**
     * Only a tag of "1" copies device_id, device_sn, device_no, device_name and link_type from the
     * intent, with link_type defaulting to 0, the stored-data path. With any other tag the device
     * fields stay null, and getApiData then does nothing until getApiDataByDevice fills them.
     */
    private void markReloadAfterResult() {
        tag = getIntent().getStringExtra("tag");
        if (tag.equals("1")) {
            deviceId = getIntent().getStringExtra("device_id");
            deviceSn = getIntent().getStringExtra("device_sn");
            deviceNo = getIntent().getStringExtra("device_no");
            deviceName = getIntent().getStringExtra("device_name");
            linkType = getIntent().getIntExtra("link_type", 0);

            Log.e("sport:devicesn", deviceSn);
            Log.e("sport:deviceNo", deviceNo);
            Log.e("sport:deviceId", deviceId);
        } else if (tag.equals("0")) {
        }
    }

    /**
     * Only the exact argument "toDevice" opens DeviceActivity; any other value is ignored.
     */
    @JavascriptInterface
    public void toDeviceActivity(String page) {
        if (TextUtils.equals(page, "toDevice")) {
            Intent intent = new Intent(this, DeviceActivity.class);
            intent.putExtra("typeId", deviceTypeId);
            startActivity(intent);
        }

    }

    /**
     * Called by the page with "apiData"; it fetches only when deviceId, deviceSn and deviceNo are
     * all set. linkType 1 starts a Bluetooth connection with the profile params; otherwise the
     * stored-data query runs with both time bounds 0.
     */
    @JavascriptInterface
    public void getApiData(String page) {
        Log.e("===getApiData===", "www" + page);
        DataTypeEnum dataTypeEnumType = DataTypeEnum.getDataTypeEnumType(7);
        if (TextUtils.equals(page, "apiData")) {
            if(deviceId !=null && deviceSn != null &&deviceNo != null){
                Log.e("111","222");
                if(linkType == 1){
                    //蓝牙设备
                    HashMap params = new HashMap();
                    // 用户信息参数
                     try {
                         // birthday goes in as a String and the rest as Integer; the raw HashMap
                         // lets this mix be passed to fetchBleData's HashMap<String, Integer>
                         // parameter.
                         params.put("sex", sex);
                         params.put("birthday", birthday);
                         params.put("height", height +1);
                         params.put("weight", weight+1);
                     } catch (Exception e) {
                     e.printStackTrace();
                     }
                    fetchBleData(deviceId, deviceSn, deviceNo, params);
                }else{
                    // Both bounds are passed as 0 to the SDK query; only getApiDataByDevice sets a
                    // one-day window.
                    fetchApiData(deviceSn, deviceNo, 0, 0, dataTypeEnumType);
                }
            }else{
                Log.e("111","111");
            }
        }
    }


    /**
     * Takes a JSON string from the page with deviceLinkType, deviceId, deviceSn and deviceNo as
     * keys, overwrites the device fields with it, then fetches the same way as getApiData except
     * for the time window.
     */
    @JavascriptInterface
    public void getApiDataByDevice(String page){
        Log.e("wwww","===getApiDataByDevice===" + page);
        JSONObject json;
        try {
            // Malformed JSON or a missing key throws JSONException and returns before any fetch;
            // fields assigned before the failing key keep their new values.
            json = new JSONObject(page);
            if (json == null) {
                return;
            }
            String type = json.getString("deviceLinkType");
            // A blank deviceLinkType means 0, the stored-data path, and "1" means Bluetooth; text
            // that is not a number throws NumberFormatException, which is not a JSONException and
            // so passes out of this method.
            if (type != null && type.trim().length()>0) {
                linkType = Integer.valueOf(json.getString("deviceLinkType"));
            }else{
                linkType = 0;
            }
            deviceId = json.getString("deviceId");
            deviceSn = json.getString("deviceSn");
            deviceNo = json.getString("deviceNo");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (deviceId != null && deviceSn != null && deviceNo != null) {
            Log.e("111","222");
            if (linkType == 1) {
                //蓝牙设备
                HashMap params = new HashMap();
                // 用户信息参数
                try {
                    params.put("sex", sex);
                    params.put("birthday", birthday);
                    params.put("height", height +1);
                    params.put("weight", weight+1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fetchBleData(deviceId, deviceSn, deviceNo, params);
            } else {
                // 查询最近一天的数据
                DataTypeEnum dataTypeEnumType = DataTypeEnum.getDataTypeEnumType(7);
                // The window is the last 24 hours: 86400000 is 24 × 60 × 60 × 1000 ms, so a call
                // at time t asks for readings from t − 86400000 to t.
                long currentTimeMillis = System.currentTimeMillis();
                fetchApiData(deviceSn, deviceNo, currentTimeMillis-86400000, currentTimeMillis, dataTypeEnumType);
            }
        } else {
            Log.e("111","111");
        }
    }
    /**
     * 查询设备的API数据
     */
    private void fetchApiData(String deviceSn, String deviceNo, long timeGt, long timeLt, final DataTypeEnum type) {
        // Only slimming responses are forwarded: each item is cast to SlimmingBean and the list
        // goes to the handler as listDataMsg, while other types are dropped. An error sends an
        // empty list under the same code, so the page still gets an array back.
        MiaoApplication.getMiaoHealthManager().fetchApiDeviceData(deviceSn, deviceNo, timeGt, timeLt, type, new MiaoQueryApiDataListener() {


            @Override
            public <T extends DataBean> void onApiDataResponse(DataTypeEnum type, ArrayList<T> list) {
                if (type == DataTypeEnum.DATA_SLIMMING) {
                    List<SlimmingBean> slimmingbeans = new ArrayList<SlimmingBean>();
                    for (int i = 0; i < list.size(); i++) {
                        slimmingbeans.add((SlimmingBean) list.get(i));
                    }
                    Log.e("==getSDKData==", slimmingbeans.size() + "");
                    // Message.obtain takes a message from the shared pool; sendMessage queues it
                    // for the handler's looper.
                    Message message = Message.obtain();
                    message.what = listDataMsg;
                    message.obj = slimmingbeans;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e("==error==","aaaaaaaaaaaaaaaaaaaa"+message);
                Message msg = Message.obtain();
                msg.what = listDataMsg;
                msg.obj = new ArrayList<SlimmingBean>();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * back closes the activity; backToPage steps back in WebView history only when there is
     * history and the current page is not indexUrl; any other argument is ignored.
     */
    @JavascriptInterface
    public void back(String name){
        Log.e("wwww","back"+name);
        if(TextUtils.equals(name,"back")){
            SlimmingActivity.this.finish();
        }else if(TextUtils.equals(name,"backToPage")){
            // JavascriptInterface methods run on the WebView's bridge thread, so the history
            // check and goBack are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pageView.canGoBack()) {
                        if (!pageView.getUrl().equals(indexUrl)) {
                            pageView.goBack();
                        }
                    }
                }
            });
        }
    }
    /**
     * xiangce opens the system picker for any image with request code 2; xiangji creates
     * storageDir if needed, names a new file by the current time and asks the camera to write to
     * it with request code 1. The page hears the outcome only through onActivityResult.
     */
    @JavascriptInterface
    public void toActivity(String type) {
        if (TextUtils.equals(type, "xiangce")) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(mimeType);//设置类型为图片
            startActivityForResult(intent, galleryRequestCode);
        } else if (TextUtils.equals(type, "xiangji")) {
            photoName = System.currentTimeMillis()+""+".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //使用FileProvider共享文件
            String dirString = storageDir;
            photoDir = new File(dirString);
            if (!photoDir.exists()) {
                photoDir.mkdirs();
            }
            File fileDir = new File(storageDir, photoName);
            // FileProvider maps the file to a content Uri under the authority of the package name
            // plus .provider; getUriForFile throws IllegalArgumentException if the file lies
            // outside the paths configured for that provider.
            Uri imageUri = FileProvider.getUriForFile(context4, context4.getApplicationContext().getPackageName() + ".provider", fileDir);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, cameraRequestCode);
        }
    }
    //解析返回来的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode -1 is RESULT_OK. For the camera the path is rebuilt from storageDir and
        // photoName, because the image was written to the EXTRA_OUTPUT file; for the gallery
        // UriUtils resolves the returned Uri. Both call getPicSuccess with the quoted path, and
        // cancelled results send nothing.
        picPath = "";
        if (resultCode == -1 && requestCode == 1) {
            picPath = storageDir + photoName;
            Log.e("111",picPath);
            pageView.loadUrl("javascript:getPicSuccess(" + JSONObject.quote(picPath) + ")");
        } else if (resultCode == -1 && requestCode == 2) {
            picPath = UriUtils.getPath(SlimmingActivity.this, data.getData());
            Log.e("222",picPath);
            pageView.loadUrl("javascript:getPicSuccess(" + JSONObject.quote(picPath) + ")");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the pending camera file name so the path can be rebuilt if the activity is
        // recreated while the camera is open.
        super.onSaveInstanceState(outState);
        outState.putString("photoName", photoName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // On recreation this runs before onActivityResult delivers the camera result, so the
        // rebuilt path uses the saved name.
        photoName = savedInstanceState.getString("photoName");
    }

    /**
     * Only type "newspage" opens NewsDetailActivity, passing id through unchanged as the id extra.
     */
    @JavascriptInterface
    public void goToNewsDetail(String type, String id) {
        if (TextUtils.equals(type,"newspage")) {
            Log.e("goToNewsDetail", type + id);
            Intent intent = new Intent(this, NewsDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }
    /**
     * Starts a Bluetooth connection through the SDK, passing deviceSn as the uuid argument. Status
     * changes reach the page through getBleStatus and each slimming reading through getAPIData as
     * one object; device messages and data errors are only logged.
     */
    public void fetchBleData(String bluetoothId, String uuid, String deviceNo, HashMap<String, Integer> params) {
        MiaoApplication.getMiaoHealthManager().fetchBLEConnect(bluetoothId, uuid, deviceNo, params, new MiaoConnectBleListener() {
            @Override
            public void onBleStatusChange(int status, String msg) {
                Log.e("onBleStatusChange", msg);
                Message message = Message.obtain();
                message.obj = msg;
                message.what = bleStatusMsg;
                handler.sendMessage(message);
            }

            @Override
            public void onBleDeviceMsg(int code, String message) {
                Log.e("onBleDeviceMsg", message);
            }

            @Override
            public <T extends DataBean> void onBleDataResponse(DataTypeEnum type, T data) {
                Log.e("==11==", data.toString());
                // Readings of any other data type are logged and dropped.
                if (type == DataTypeEnum.DATA_SLIMMING) {
                    Log.e("====", data.toString());
                    SlimmingBean slimmingbean = (SlimmingBean) data;
                    Message message = Message.obtain();
                    message.what = 1001;
                    message.obj = slimmingbean;
                    handler.sendMessage(message);
                }
            }
            @Override
            public void onBleDataErr() {
                Log.e("onBleDataErr", "111");
            }
        });
    }

    /**
     * Built by the latest showShareDialog call; the buttons read this field when clicked, so a
     * later call changes what an open dialog shares.
     */
    UMWeb shareWeb3;
    /**
     * Holds the dialog shown last; every button click dismisses it.
     */
    ShareDialog shareDialog5 = null;

    /**
     * Only method "showShareDialog" acts. id1 becomes the id query value of the share link, title
     * and summarize the title and description; the dialog itself is built on the UI thread.
     */
    @JavascriptInterface
    public void showShareDialog(String method, String id1, String reportDate1 , String title, String summarize ,String doctorHeadImg ){
        String url = "https://service.example/share-api/share/week?id="+id1;
        if(TextUtils.equals(method,"showShareDialog")) {
            shareWeb3 = new UMWeb(url);
            shareWeb3.setTitle(title);//标题
            // A null or whitespace-only doctorHeadImg falls back to the bundled share icon;
            // otherwise the name is appended to the file server path as the thumbnail.
            if (doctorHeadImg != null && !"".equals(doctorHeadImg.trim())) {
                shareWeb3.setThumb(new UMImage(context4, "https://service.example:9443/files//" + doctorHeadImg));
            } else {
                shareWeb3.setThumb(new UMImage(context4, R.drawable.icon_share));
            }
            shareWeb3.setDescription(summarize);//描述
            // The dialog is built and shown on the UI thread, not the bridge thread.
            runOnUiThread(new Runnable() {
            @Override
            public void run() {
            shareDialog5 = new ShareDialog(SlimmingActivity.this);
            shareDialog5.setContentView(R.layout.activity_share);
            // The dialog height is a third of the screen width, for example 360 on a screen 1080
            // pixels wide.
            int width = ScreenUtils.getScreenWidth(SlimmingActivity.this) / 3;
            shareDialog5.setDialogHeight(width);
            shareDialog5.setShowDuration(300);
            shareDialog5.setDismissDuration(300);
            shareDialog5.setOutsideCancelable(true).show();
            View contentView = shareDialog5.getContentView();
            RelativeLayout relativeLayout_wechat = (RelativeLayout) contentView.findViewById(R.id.share_wechat);
            RelativeLayout pyq = (RelativeLayout) contentView.findViewById(R.id.share_wechat_circle1);
            RelativeLayout relativeLayout_qq = (RelativeLayout) contentView.findViewById(R.id.share_qq);

            RelativeLayout relativeLayout_weibo = (RelativeLayout) contentView.findViewById(R.id.share_sina);
            TextView tv_cancle = (TextView) contentView.findViewById(R.id.tv_cancle);

            // Each of the four share buttons sends shareWeb3 to one platform with shareListener4
            // as callback and then dismisses the dialog; cancel only dismisses it.
            relativeLayout_qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareAction(SlimmingActivity.this).setPlatform(SHARE_MEDIA.QQ)
                            .setCallback(shareListener4).withMedia(shareWeb3)
                            .share();
                    shareDialog5.dismiss();
                }
            });
            relativeLayout_wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareAction(SlimmingActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(shareListener4).withMedia(shareWeb3)
                            .share();
                    shareDialog5.dismiss();
                }
            });
            pyq.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new ShareAction(SlimmingActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(shareListener4).withMedia(shareWeb3)
                            .share();
                    shareDialog5.dismiss();
                }
            });
            relativeLayout_weibo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareAction(SlimmingActivity.this).setPlatform(SHARE_MEDIA.SINA)
                            .setCallback(shareListener4).withMedia(shareWeb3)
                            .share();
                    shareDialog5.dismiss();
                }
            });

            tv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog5.dismiss();
                }
            });
            }
            });
        }
    }

    /**
     * Reports share outcomes to the user as long toasts; the start of a share is only logged.
     */
    private UMShareListener shareListener4 = new UMShareListener() {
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
            // String concatenation turns a null message into the text null.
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
        // After the base teardown, calls release on the share SDK instance obtained for this
        // activity.
        UMShareAPI.get(this).release();
    }
}
