/*
 * Hosts the sport pages, bundled as local HTML, in the inherited pageView and exposes this
 * activity to page script as "sportPage", so the page can ask for photos, device data, location,
 * sharing and step uploads. Results go back to the page through "javascript:" calls such as
 * getAPIData, getPicSuccess and getPicFail. Device SDK and network callbacks post Messages to
 * messageHandler, which builds the JSON on the main thread. Step uploads are a round trip:
 * postData broadcasts a request, StepService answers with a count, and stepReceiver sends the
 * difference from startSteps to the server. In initContent, parseIntentExtras must run before
 * markReloadAfterResult, because the latter loads currentUrl.
 */
package cn.garrotro.sunjk.healthdata;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.location.callback.LocationCallback;
import cn.garrotro.location.LocationDispatcher;
import cn.garrotro.location.LocationHelper;
import cn.garrotro.common.receiver.NetworkChangeReceiver;
import cn.garrotro.web.WhiteListWebViewClient;
import cn.garrotro.sunjk.Md5Signer;
import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.device.DeviceActivity;
import cn.garrotro.sunjk.dialog.ShareDialog;
import cn.garrotro.sunjk.step.accelerometer.service.StepService;
import cn.garrotro.sunjk.support.ActivityUtils;
import cn.garrotro.sunjk.support.ImageFileUtil;
import cn.garrotro.sunjk.support.PrefUtils;
import cn.garrotro.sunjk.support.ScreenUtils;
import cn.garrotro.sunjk.support.UriUtils;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoQueryApiDataListener;
import cn.jalvovio.lib.model.DataBean;
import cn.jalvovio.lib.model.SportBean;

import com.amap.api.location.AMapLocation;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;
import org.json.JSONException;
import org.json.JSONObject;

public class SportActivity extends BaseShareActivity {

    /**
     * Public static starting step count; initContent copies it into startSteps, the baseline that
     * stepReceiver subtracts.
     */
    public static int baseSteps = 0;
    /**
     * Static page address chosen by parseIntentExtras and loaded by markReloadAfterResult;
     * showShareDialog only logs it.
     */
    private static String currentUrl;
    private static final String SPORT_INDEX_URL = "file:///android_asset/www/pages/sport/view/sportIndex.html";
    private static final String SPORT_PERSONAL_INFO_URL = "file:///android_asset/www/pages/sport/view/sportPersonalInfo.html";
    /**
     * Endpoint that cutView posts the picked image file to as a multipart upload.
     */
    private static final String UPLOAD_MP3_URL="https://api.service.example/app-api/upload/uploadMp3";
    private String sportType;
    private Context appContext;
    private String deviceId;
    private String deviceSn;
    private String deviceNo;
    private String deviceName;
    /**
     * Chooses the data path: 1 connects over Bluetooth through connectBle, any other value queries
     * the API through fetchDeviceData.
     */
    private int linkType;
    private String deviceSource;
    //请求码
    private final int typeOne = 1;
    private final int typeTwo = 2;
    /**
     * Static and also written to the instance state, so onActivityResult can rebuild the photo
     * path after the activity is recreated while the camera was open.
     */
    public static String photoFileName;
    /**
     * Ends with a slash, so onActivityResult can build the full path as photoDir + photoFileName.
     */
    private String photoDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/sunhealth/";
    /**
     * What codes for messageHandler; the Bluetooth path uses the literal 1001 for a single bean.
     */
    private final int MSG_SPORT_LIST = 1002;
    private final int MSG_UPLOAD_RESULT = 1003;
    /**
     * Becomes true once the index page has loaded; the WebView client reads it to decide whether
     * reaching the personal info page should close the activity.
     */
    private boolean indexPageLoaded = false;

    @Override
    public void initContent() {
        // Runtime permissions exist only from API 23. The request uses code 123, and its outcome
        // is not handled in this class.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissionList = new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.SET_DEBUG_APP, Manifest.permission.WRITE_APN_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS};
            ActivityCompat.requestPermissions(this, mPermissionList, 123);
        }
        appContext = getApplicationContext();
        ActivityUtils.addActivity(this);
        // Must come before markReloadAfterResult, which loads currentUrl; this call sets it.
        this.parseIntentExtras();
        profileId = PrefUtils.getString(appContext, "userId");
        // Snapshot of the shared baseline; each step broadcast is measured against it.
        startSteps=baseSteps;

        markReloadAfterResult();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("cn.garrotro.sunjk.step.update.finish");
        // Passing the permission means only broadcasters that hold
        // StepService.PERMISSION_STEP_UPDATE reach stepReceiver; onDestroy unregisters it.
        this.registerReceiver(stepReceiver,intentFilter, StepService.PERMISSION_STEP_UPDATE, null);
        // The step service answers postData's update broadcast with the count.
        startService(new Intent(this, StepService.class));
    }

    /**
     * Loads the chosen page, lets script open windows, registers this object under the name
     * "sportPage", and installs a client that closes the activity when leaving the index page for
     * the personal info page.
     */
    private void markReloadAfterResult() {
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(currentUrl);
        pageView.addJavascriptInterface(this, "sportPage");
        pageView.setWebViewClient(new WhiteListWebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

                // 首页加载过之后再进入个人信息页时关闭页面
                if (!indexPageLoaded && view.getUrl().equals(SPORT_INDEX_URL)) {
                    indexPageLoaded = true;
                }
                if (indexPageLoaded && view.getUrl().equals(SPORT_PERSONAL_INFO_URL)) {
                    finish();
                }
            }
        });

    }

    //获取定位信息
    @JavascriptInterface
    public void locationMy(String locationMy) {
        // Acts only on the sentinel argument. It sets a listener on the shared dispatcher, so each
        // fix calls the page's locationMy with "longitude,latitude". For example, 120.5 and 30.25
        // give locationMy('120.5,30.25'). Errors are only logged.
        if (TextUtils.equals(locationMy, "locationMy")) {
            LocationDispatcher.getInstance().setListener(new LocationCallback() {
                @Override
                public void onLocation(AMapLocation info) {
                    String locLongitude = String.valueOf(info.getLongitude());
                    String locLatitude = String.valueOf(info.getLatitude());
                    Log.i("www", locLongitude + "  011 " + locLatitude);
                    pageView.loadUrl("javascript:locationMy('" + locLongitude + "," + locLatitude + "')");
                }

                @Override
                public void onError(String msg) {
                    Log.i("sunshine", "  012 " + msg);

                }
            });
        }
    }

    //返回
    @JavascriptInterface
    public void back(String back) {
        // Closes the activity only when the page passes the exact string "back".
        if (TextUtils.equals(back, "back")) {
            finish();
        }
    }

    private void parseIntentExtras() {
        // Device fields are read from the intent only when the tag extra is "1"; link_type then
        // defaults to 0 when absent.
        if (getIntent().getStringExtra("tag").equals("1")) {
            deviceId = getIntent().getStringExtra("device_id");
            deviceSn = getIntent().getStringExtra("device_sn");
            deviceNo = getIntent().getStringExtra("device_no");
            deviceName = getIntent().getStringExtra("device_name");
            linkType = getIntent().getIntExtra("link_type", 0);
        }
        sportType = getIntent().getStringExtra("sport");

        // Only the value "sportPersonalInfo" selects the personal info page; a missing or
        // different sport extra selects the index page.
        if (!TextUtils.isEmpty(sportType) && sportType.equals("sportPersonalInfo")) {
            currentUrl = SPORT_PERSONAL_INFO_URL;
        } else {
            currentUrl = SPORT_INDEX_URL;
        }
    }

    //拍照或取照片
    @JavascriptInterface
    public void toActivity(String toActivity) {
        // The first branch opens a system picker for any image type with request code typeTwo. The
        // second names a new file "sunhealth" plus the current milliseconds plus ".jpg" and
        // creates photoDir if needed. It hands the camera a FileProvider content URI with
        // authority package name + ".provider", so the camera writes straight into that file.
        if (TextUtils.equals(toActivity, "xiangce")) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, typeTwo);
        } else if (TextUtils.equals(toActivity, "xiangji")) {
            photoFileName = "sunhealth" + System.currentTimeMillis() + ".jpg";
            Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File imgPathDir = new File(photoDir);
            if (!imgPathDir.exists()) {
                imgPathDir.mkdirs();
            }
            File file = new File(photoDir, photoFileName);
            intent1.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(appContext, appContext.getApplicationContext().getPackageName() + ".provider", file));
            startActivityForResult(intent1, typeOne);
        }
    }

    //Intent回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera writes to the EXTRA_OUTPUT file, so its path is rebuilt from photoDir and
        // photoFileName rather than read from data. Gallery results are resolved from the returned
        // Uri by UriUtils. JSONObject.quote turns each path into a quoted, escaped JavaScript
        // string literal. A cancel reports getPicFail('cancel'), and any other result code sends
        // nothing to the page.
        if (resultCode == RESULT_OK) {
            if (requestCode == typeOne) {
                String cutPath = photoDir + photoFileName;
                Log.e("www", cutPath);
                pageView.loadUrl("javascript:getPicSuccess(" + JSONObject.quote(cutPath) + ")");
            } else if (requestCode == typeTwo) {
                String path = UriUtils.getPath(this, data.getData());
                pageView.loadUrl("javascript:getPicSuccess(" + JSONObject.quote(path) + ")");
            }
        } else if (resultCode == RESULT_CANCELED) {
            pageView.loadUrl("javascript:getPicFail('cancel')");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending photo name across recreation; onRestoreInstanceState writes it back
        // into the static field.
        outState.putString("photoFileName", photoFileName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoFileName = savedInstanceState.getString("photoFileName");
    }


    //跳转到运动首页
    @JavascriptInterface
    public void toSportIndex(String toSport) {
        // JavascriptInterface methods are called off the UI thread, so the page load is posted
        // with runOnUiThread.
        if (TextUtils.equals(toSport, "sportIndex")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pageView.loadUrl(SPORT_INDEX_URL);
                }
            });
        }
    }

    //照片上传
    @JavascriptInterface
    public void cutView(String cutView) {
        // Sends the file from ImageFileUtil as multipart field "file". The raw response goes to
        // messageHandler as MSG_UPLOAD_RESULT. A failure tells the page getPicFail('error') on the
        // UI thread. Cancel and finish are only logged.
        Log.e("tag", cutView);

        if (TextUtils.equals(cutView, "cutView")) {
            File file = ImageFileUtil.getImageFile(this);
            RequestParams request = new RequestParams(UPLOAD_MP3_URL);
            request.addHeader("Content-Type", "multipart/form-data");
            request.setMultipart(true);
            request.addBodyParameter("file",file);

            x.http().post(request, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("result",result);
                    Message message= Message.obtain();
                    message.what=MSG_UPLOAD_RESULT;
                    message.obj=result;
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onError(Throwable error, boolean isOnCallback) {
                    Log.e("onError","onError");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageView.loadUrl("javascript:getPicFail('error')");
                        }
                    });
                }

                @Override
                public void onCancelled(Callback.CancelledException event) {
                    Log.e("onCancelled","onCancelled");
                }

                @Override
                public void onFinished() {
                    Log.e("onFinished","onFinished");
                }
            });
        }
    }

    //添加设备
    @JavascriptInterface
    public  void toDeviceActivity(String result){
        // Opens DeviceActivity with typeId "10006" when the page passes "toDevice".
        if (TextUtils.equals(result, "toDevice")){
            Intent intent=new Intent(this, DeviceActivity.class);
            intent.putExtra("typeId","10006");
            startActivity(intent);
        }
    }

    //Handler
    protected Handler messageHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // A null or empty list reports 0 steps with the current deviceTitle. Otherwise
                // only the first bean is used, and every other element is ignored.
                case MSG_SPORT_LIST:
                    final List<SportBean> dataList= (List<SportBean>) msg.obj;
                    final JSONObject sportObj=new JSONObject();
                    if (dataList==null ||dataList.size()<=0){
                        final JSONObject nullObj=new JSONObject();
                        try {
                            nullObj.put("steps", 0);
                            nullObj.put("deviceTitle", deviceSource);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        pageView.loadUrl("javascript:getAPIData(" + JSONObject.quote(nullObj.toString()) + ")");
                        break;
                    }
                    SportBean sportBean=dataList.get(0);
                    long measureTime = sportBean.getMeasure_time();
                    double calories = sportBean.getCalories();
                    double distance = sportBean.getDistance();
                    int steps=sportBean.getSteps();
                    int openProfileId = sportBean.getOpen_profile_id();
                    try {
                        sportObj.put("data_source", deviceName);
                        sportObj.put("measure_time", measureTime);
                        sportObj.put("calories", calories);
                        sportObj.put("distance", distance);
                        sportObj.put("steps",steps);
                        sportObj.put("open_profile_id", openProfileId);
                        sportObj.put("device_no", deviceNo);
                        sportObj.put("device_sn", deviceSn);
                        sportObj.put("deviceTitle",deviceSource);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pageView.loadUrl("javascript:getAPIData(" + JSONObject.quote(sportObj.toString()) + ")");
                    break;
                // The response body must be JSON. Its "data" field, or "" when the field is
                // absent, is passed to getPictrue. A null, empty or non-JSON body sends nothing to
                // the page. This already runs on the main thread, so runOnUiThread executes the
                // block at once.
                case MSG_UPLOAD_RESULT:
                    String data= (String) msg.obj;
                    if (data!=null && !data.equals("")){
                        JSONObject object;
                        try {
                            object=new JSONObject(data);
                            String resultData=object.optString("data");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pageView.loadUrl("javascript:getPictrue(" + JSONObject.quote(resultData) + ")");
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Bluetooth readings arrive as single beans rather than lists. The fields match
                // MSG_SPORT_LIST, and a null bean returns without notifying the page.
                case 1001: {
                    SportBean receiveBean = (SportBean) msg.obj;
                    if (receiveBean == null) {
                        return;
                    }
                    JSONObject sportObj1 = new JSONObject();
                    long measureTime1 = receiveBean.getMeasure_time();
                    double calories1 = receiveBean.getCalories();
                    double distance1 = receiveBean.getDistance();
                    int steps1 = receiveBean.getSteps();
                    int openProfileId1 = receiveBean.getOpen_profile_id();
                    try {
                        sportObj1.put("data_source", deviceName);
                        sportObj1.put("measure_time", measureTime1);
                        sportObj1.put("calories", calories1);
                        sportObj1.put("distance", distance1);
                        sportObj1.put("steps", steps1);
                        sportObj1.put("open_profile_id", openProfileId1);
                        sportObj1.put("device_no", deviceNo);
                        sportObj1.put("device_sn", deviceSn);
                        sportObj1.put("deviceTitle", deviceSource);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pageView.loadUrl("javascript:getAPIData(" + JSONObject.quote(sportObj1.toString()) + ")");
                    break;
                }

                default:
                    break;
            }
        }
    };

    //设置设备数据
    @JavascriptInterface
    public void setDatas(String datas) {
        // Needs a JSON object with device_source. If that value is empty, the page gets startSteps
        // with an empty title. Otherwise link_type, which arrives as a string, is parsed. For 1,
        // the device connects over Bluetooth with a fixed height. Any other value fetches the last
        // day: end is now and start is end minus 86,400,000 ms. A missing key or non-numeric
        // link_type throws, gets printed, and nothing reaches the page.
        try {
            final JSONObject data = new JSONObject(datas);

            // Stored in a field because messageHandler later reports it as deviceTitle for both
            // data paths.
            deviceSource = data.getString("device_source");
            if (TextUtils.isEmpty(deviceSource)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final JSONObject emptyObj = new JSONObject();
                        try {
                            emptyObj.put("steps", startSteps);
                            emptyObj.put("deviceTitle", "");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        pageView.loadUrl("javascript:getAPIData(" + JSONObject.quote(emptyObj.toString()) + ")");
                    }
                });

            } else {
                linkType = Integer.parseInt(data.getString("link_type"));
                deviceId = data.getString("device_id");
                deviceSn = data.getString("device_sn");
                deviceNo = data.getString("device_no");
                if (linkType == 1) {
                    // 蓝牙设备
                    HashMap<String, Integer> params = new HashMap<>();
                    params.put("height", 179);
                    connectBle(deviceId, deviceSn, deviceNo, params);
                } else {
                    // api设备
                    DataTypeEnum type = DataTypeEnum.getDataTypeEnumType(1);
                    long end = System.currentTimeMillis();
                    long start = end - 24 * 60 * 60 * 1000;
                    fetchDeviceData(deviceSn, deviceNo, start, end, type);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //数据更新
    @JavascriptInterface
    public void getApiDataByDevice(String deviceData) {
        // The same dispatch as setDatas, but with camelCase keys. A blank deviceLinkType counts as
        // 0. A missing key throws JSONException, which returns early without contacting any
        // device. For link type 1, a fixed sex, birthday, height and weight profile goes to
        // connectBle; otherwise the last 24 hours are fetched from the API.
        try {
            JSONObject jsonStr = new JSONObject(deviceData);
            String strLinkType = jsonStr
                    .getString("deviceLinkType");
            if (strLinkType == null || strLinkType.trim().length() <= 0) {
                linkType = 0;
            } else {
                linkType = Integer.valueOf(jsonStr
                        .getString("deviceLinkType"));
            }
            deviceId = jsonStr.getString("deviceId");
            deviceSn = jsonStr.getString("deviceSn");
            deviceNo = jsonStr.getString("deviceNo");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (deviceId == null || deviceSn == null || deviceNo == null) {
            Log.e("111", "111");
        } else {
            Log.e("111", "222");
            if (linkType == 1) {
                HashMap params = new HashMap<>();
                try {
                    params.put("sex", 0);
                    params.put("birthday", "1995-01-01");
                    params.put("height", 171);
                    params.put("weight", 61);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                connectBle(deviceId, deviceSn, deviceNo, params);
            } else {
                DataTypeEnum type = DataTypeEnum.getDataTypeEnumType(1);
                long end = System.currentTimeMillis();
                long start = end - 24 * 60 * 60 * 1000;
                fetchDeviceData(deviceSn, deviceNo, start, end, type);
            }
        }
    }

    /**
     * Only DATA_SPORT responses are forwarded. Each element is cast to SportBean and copied into a
     * new list, which goes to messageHandler as MSG_SPORT_LIST. Errors are only logged, so the
     * page hears nothing in that case.
     */
    private void fetchDeviceData(String deviceSn, String deviceNo,
                                 long beginTime, long endTime, DataTypeEnum dataType) {
        MiaoApplication.getMiaoHealthManager().fetchApiDeviceData(deviceSn,
                deviceNo, beginTime, endTime, dataType,
                new MiaoQueryApiDataListener() {
                    @Override
                    public <T extends DataBean> void onApiDataResponse(
                            DataTypeEnum type, ArrayList<T> list) {
                        if (type == DataTypeEnum.DATA_SPORT) {
                            final List<SportBean> dataList = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                SportBean sport = (SportBean) list.get(i);
                                dataList.add(sport);
                            }

                            Message dataMsg = Message.obtain();
                            dataMsg.obj = dataList;
                            dataMsg.what = MSG_SPORT_LIST;
                            messageHandler.sendMessage(dataMsg);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Log.e("==error==", "onError：" + msg);
                    }


                });


    }

    //蓝牙
    public void connectBle(String deviceId, String deviceSn,
                           String deviceNo, HashMap<String, Integer> params) {
        // Status, device messages and data errors are only logged. A DATA_SPORT bean is posted to
        // messageHandler with what 1001; other data types are dropped.
        MiaoApplication.getMiaoHealthManager().fetchBLEConnect(deviceId,
                deviceSn, deviceNo, params, new MiaoConnectBleListener() {

                    @Override
                    public void onBleStatusChange(int progress, String statusDescription) {
                        Log.e("onBleStatusChange", statusDescription);
                    }

                    @Override
                    public void onBleDeviceMsg(int msgID, String deviceMsg) {
                        Log.e("onBleDeviceMsg", deviceMsg);
                    }

                    @Override
                    public <T extends DataBean> void onBleDataResponse(DataTypeEnum type,
                                                                       T bean) {
                        Log.e("==11==", bean.toString());
                        if (type == DataTypeEnum.DATA_SPORT) {
                            Log.e("====", bean.toString());
                            SportBean sport = (SportBean) bean;

                            Message msg = Message.obtain();
                            msg.what = 1001;
                            msg.obj = sport;
                            messageHandler.sendMessage(msg);
                        }

                    }

                    @Override
                    public void onBleDataErr() {
                        Log.e("onBleDataErr", "111");
                    }

                });
    }

    //更改步数
    private int startSteps;
    /**
     * Handles StepService's finish broadcast; a missing stepCounts extra counts as 0. The delta is
     * the reported count minus startSteps, floored at 0. For example, a baseline of 1200 and a
     * report of 1500 give 300, while a report of 1000 gives -200, which becomes 0. The response is
     * only logged.
     */
    private BroadcastReceiver stepReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int currentStep=intent.getIntExtra("stepCounts",0);
            int changeStep=currentStep-startSteps;
            if (changeStep<0){
                //步数差为负时按0处理
                changeStep=0;
            }
            Log.e("上传changeStep",""+changeStep);
            //取得当前时间
            Date date=new Date();
            // The date uses the device's default time zone, so the day stamped on an upload
            // follows the phone's clock, e.g. "2000-01-31".
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
            String dateNowStr=simpleDateFormat.format(date);
            Log.e("dateNowStr",dateNowStr);
            RequestParams httpRequest=new RequestParams("https://api.service.example/app-api/sportdata/saveAndroidSportData");
            httpRequest.addHeader("contentType", "application/json");
            httpRequest.setAsJsonContent(true);
            org.json.JSONObject jsonObject=new org.json.JSONObject();
            try {
                jsonObject.put("appid", "0");
                jsonObject.put("deviceSn","0");
                jsonObject.put("deviceNo","0");
                jsonObject.put("profileId",profileId);
                jsonObject.put("dataTime",dateNowStr);
                jsonObject.put("calories", "0");
                jsonObject.put("distance","0");
                jsonObject.put("steps", changeStep+"");
                jsonObject.put("speed","0");
                jsonObject.put("dataSource","8");
                // Two clocks are sent: datetimeStamp in whole seconds and timestamp_tag in
                // milliseconds, both as strings.
                jsonObject.put("datetimeStamp",System.currentTimeMillis() / 1000 + "");
                jsonObject.put("heartRate","0");
                jsonObject.put("timestamp_tag", System.currentTimeMillis() + "");

                // The signature is computed over the object holding every other field, so it has
                // to be added last; a field put after it would not be covered.
                Md5Signer mMd5Signer = new Md5Signer();
                jsonObject.put("sign_tag",mMd5Signer.signJson(jsonObject));
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            httpRequest.setBodyContent(jsonObject.toString());
            x.http().post(httpRequest, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("onSuccess",result);
                }

                @Override
                public void onError(Throwable error, boolean isOnCallback) {
                    Log.e("onError",error.toString());
                }

                @Override
                public void onCancelled(Callback.CancelledException event) {
                    Log.e("onCancelled","onCancelled");
                }

                @Override
                public void onFinished() {
                    Log.e("onFinished","onFinished");
                }
            });
        }
    };
    /**
     * Read from the "userId" preference in initContent and sent as profileId with each step
     * upload.
     */
    private String profileId;

    @JavascriptInterface
    public void getStep(String getStepTag){
        // Only logs its argument.
        Log.e("==getStepTag==",getStepTag);
    }

    //数据上传
    @JavascriptInterface
    public void postData(String postData){
        // Starts the step round trip: the update broadcast asks StepService for a count, and
        // stepReceiver hears the ".finish" reply.
        if (TextUtils.equals(postData, "postData")) {
            Log.e("==postData==", "12121212");
            Intent intent = new Intent("cn.garrotro.sunjk.step.update");
            sendBroadcast(intent);
        }
    }

    /**
     * Kept in a field so each button listener can dismiss the dialog that showed it.
     */
    ShareDialog shareDialog6 = null;

    //分享
    @JavascriptInterface
    public void showShareDialog(String showShareDialog) {
        Log.e("==url==", currentUrl);
        Log.e("showShareDialog", showShareDialog);
        // Runs on the UI thread. It captures the window's decor view through its drawing cache and
        // wraps that bitmap as the share image. Then it shows a 300 by 300 dialog shifted down by
        // a third of the screen height; a 1920-pixel-high screen gives an offset of 640. Each
        // platform button shares the image with shareListener5 and then dismisses the dialog.
        if (TextUtils.equals(showShareDialog, "showShareDialog")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            View view = getWindow().getDecorView();
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap bitmap = view.getDrawingCache();
            final UMImage shareImage = new UMImage(appContext, bitmap);
            shareDialog6 = new ShareDialog(SportActivity.this);
            shareDialog6.setContentView(R.layout.activity_share);
            shareDialog6.setOffsetY(ScreenUtils.getScreenHeight(SportActivity.this) / 3);
            shareDialog6.setWidth(300);
            shareDialog6.setHeight(300);
            shareDialog6.setCanceledOutside(true).show();
            View mView = shareDialog6.getContentView();

            RelativeLayout shareWeChat = (RelativeLayout) mView.findViewById(R.id.share_wechat);
            RelativeLayout shareQQ = (RelativeLayout) mView.findViewById(R.id.share_qq);
            RelativeLayout shareSina = (RelativeLayout) mView.findViewById(R.id.share_sina);
            RelativeLayout shareFriendCircle = (RelativeLayout) mView.findViewById(R.id.share_wechat_circle1);
            TextView tvCancle = (TextView) mView.findViewById(R.id.tv_cancle);

            shareQQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    new ShareAction(SportActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener5).withMedia(shareImage).share();

                    shareDialog6.dismiss();
                }
            });

            shareWeChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareAction(SportActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener5).withMedia(shareImage).share();

                    shareDialog6.dismiss();
                }
            });

            shareFriendCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareAction(SportActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener5).withMedia(shareImage).share();

                    shareDialog6.dismiss();
                }
            });

            shareSina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareAction(SportActivity.this).setPlatform(SHARE_MEDIA.SINA).setCallback(shareListener5).withMedia(shareImage).share();

                    shareDialog6.dismiss();
                }
            });

            tvCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog6.dismiss();
                }
            });
                }
            });
        }

    }


    /**
     * Shared by every platform button. It toasts success, cancellation or the error message, using
     * the application context so the toast does not depend on the dialog.
     */
    private UMShareListener shareListener5 = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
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

    //网络状态与定位
    private final IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private final NetworkChangeReceiver connectivityReceiver = new NetworkChangeReceiver();
    private final LocationHelper locationHelper = LocationHelper.getInstance();
    /**
     * Lets the page start and stop location updates through the shared helper singleton, in
     * addition to the lifecycle calls.
     */
    @JavascriptInterface
    public void startLocation() {

        locationHelper.startLocation(this);
    }
    @JavascriptInterface
    public void stopLocation() {

        locationHelper.stopLocation();
    }

    /**
     * Paired with onStop, which undoes both the receiver registration and the location start.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(connectivityReceiver, connectivityFilter);
        locationHelper.startLocation(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(connectivityReceiver);
        locationHelper.stopLocation();
    }

    /**
     * Releases the share API, unregisters the step receiver registered in initContent, and tears
     * down the location helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
        unregisterReceiver(stepReceiver);
        this.locationHelper.destroy();

    }

}
