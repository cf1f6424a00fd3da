/*
 * Hosts the bundled health data page and acts as its native side through the "healthDataPage"
 * JavaScript bridge. The page reports the chosen device with setDatas, which leads either to a
 * Bluetooth connection or to an API fetch. Results come back to the page as JSON strings passed to
 * its getAPIData function; Bluetooth sport readings travel through the main-thread handler first.
 * The bridge also opens the data screens, the login screen, and the camera or gallery, whose
 * picture path is handed to getPicSuccess. The page can read the step count with getSteps. Each
 * step broadcast from StepService uploads the steps taken since this screen opened as a signed
 * JSON POST.
 */
package cn.garrotro.sunjk.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.sunjk.activity.LoginActivity;
import cn.garrotro.sunjk.Md5Signer;
import cn.garrotro.sunjk.support.ActivityUtils;
import cn.garrotro.sunjk.support.PrefUtils;
import cn.garrotro.sunjk.support.UriUtils;
import cn.garrotro.sunjk.healthdata.BloodPressureActivity;
import cn.garrotro.sunjk.healthdata.BloodSugarActivity;
import cn.garrotro.sunjk.healthdata.SleepActivity;
import cn.garrotro.sunjk.healthdata.SlimmingActivity;
import cn.garrotro.sunjk.healthdata.SportActivity;
import cn.garrotro.sunjk.step.accelerometer.service.StepService;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoQueryApiDataListener;
import cn.jalvovio.lib.model.BloodGlucoseBean;
import cn.jalvovio.lib.model.DataBean;
import cn.jalvovio.lib.model.SportBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HealthDataActivity extends BaseShareActivity {
    private Context context5;
    private String userId;
    /**
     * The two request codes let onActivityResult tell a camera result from a gallery result.
     */
    private final int requestCameraCode = 1;
    private final int requestGalleryCode = 2;
    /**
     * Ends with a slash, so photoDir + photoFileName forms a full file path.
     */
    private static final String photoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sunhealth/";
    /**
     * Set when the camera is launched and saved in the instance state, so the path can still be
     * rebuilt if the activity is recreated while the camera is open.
     */
    public static String photoFileName;
    private String logTag = "HealthDataActivity";

    //个人信息，设备信息
    private int linkType;
    /**
     * The device fields are filled by setDatas and copied into the JSON the handler sends to the
     * page.
     */
    private String deviceId ;
    private String deviceSn ;
    private String deviceNo ;
    private String deviceSource;
    private String dataSource;

    private final int MSG_SPORT_LIST = 1002;

    /**
     * Bound to the main looper so that loadUrl on pageView runs on the UI thread even when the
     * message is posted from a device callback.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //蓝牙返回的运动数据
            case 1001:

                // What 1001 carries is a single SportBean posted by connectBleDevice; a null bean
                // sends nothing.
                SportBean bean = (SportBean)msg.obj;
                if (bean != null) {
                    JSONObject json = new JSONObject();
                    //运动数据
                    long measureTime = bean.getMeasure_time();
                    double calories = bean.getCalories();
                    double distance = bean.getDistance();
                    bean.getSteps();
                    int openProfileId = bean.getOpen_profile_id();
                    try {
                        json.put("data_source", dataSource);
                        json.put("measure_time", measureTime);
                        json.put("calories", calories);
                        json.put("distance", distance);
                        json.put("steps", bean.getSteps());
                        json.put("open_profile_id", openProfileId);
                        json.put("device_no", deviceNo);
                        json.put("device_sn", deviceSn);
                        json.put("deviceTitle", deviceSource);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The JSON text sits inside single quotes in a javascript: URL, so getAPIData
                    // receives it as a string.
                    pageView.loadUrl("javascript:getAPIData('"+json.toString()+"')");
                }
                break;
                //返回运动数据集合
            case MSG_SPORT_LIST:
                List<SportBean> list = (List<SportBean>)msg.obj;
                JSONObject json = new JSONObject();
                // Only the first element of a non-empty list is reported; a null or empty list
                // sends steps 0 with the current device title.
                if (list != null && list.size() > 0) {
                    SportBean b2 = list.get(0);
                    //运动数据
                    long measureTime = b2.getMeasure_time();
                    double calories = b2.getCalories();
                    double distance = b2.getDistance();
                    b2.getSteps();
                    int openProfileId = b2.getOpen_profile_id();
                    try {
                        json.put("data_source", dataSource);
                        json.put("measure_time", measureTime);
                        json.put("calories", calories);
                        json.put("distance", distance);
                        json.put("steps", b2.getSteps());
                        json.put("open_profile_id", openProfileId);
                        json.put("device_no", deviceNo);
                        json.put("device_sn", deviceSn);
                        json.put("deviceTitle", deviceSource);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    pageView.loadUrl("javascript:getAPIData('"+json.toString()+"')");

                }else {
                    JSONObject json2 = new JSONObject();
                    try {
                        json2.put("steps", 0);
                        json2.put("deviceTitle", deviceSource);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pageView.loadUrl("javascript:getAPIData('"+json2.toString()+"')");
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void initContent() {
        context5 = getApplicationContext();
        ActivityUtils.init(HealthDataActivity.this);
        // Snapshot of the shared step count when the screen opens; the receiver uploads only the
        // steps counted after it.
        baseStepCount = stepCount;
        userId = PrefUtils.getString(context5, "userId");
        markReloadAfterResult();

        // 注册广播
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("cn.garrotro.sunjk.step.update.finish");
        // Only senders holding StepService.PERMISSION_STEP_UPDATE can deliver this action; the
        // receiver is unregistered in onDestroy.
        registerReceiver(stepReceiver, filter2, StepService.PERMISSION_STEP_UPDATE, null);
    }

    /**
     * Loads the page, exposes this activity to its script as "healthDataPage" and sets the page
     * zoom and layout.
     */
    private void markReloadAfterResult() {
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(HEALTH_DATA_URL);
        pageView.addJavascriptInterface(this, "healthDataPage");

        pageView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        pageView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        pageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                System.out.println("onTouch============");
                // Returning false leaves the touch unconsumed, so the WebView still scrolls and
                // handles taps.
                return false;
            }
        });

    }


    // 项目目录底下
    private static final String HEALTH_DATA_URL = "file:///android_asset/www/pages/healthdata/view/healthdata.html";


    @android.webkit.JavascriptInterface
    public void back(String data) {
        if (TextUtils.equals(data, "back")) {
            HealthDataActivity.this.finish();
        }
    }

    @android.webkit.JavascriptInterface
    public void getApiData(String data, String deviceSn, String deviceNo, long startTime, long endTime ,int count) {
        // The numeric count is turned into a DataTypeEnum before the keyword check, and the fetch
        // runs only when data equals "apiData".
        DataTypeEnum typeEnum = DataTypeEnum.getDataTypeEnumType(count);
        Log.e("===getApiData===", data);
        if (TextUtils.equals(data, "apiData")) {
            fetchApiData(deviceSn,deviceNo,startTime,endTime,typeEnum);
        }
    }

    /**
     * Queries stored device data for the time window and type. Each handled type is sent to
     * getAPIData as the whole bean list serialized by Gson; types not listed in the callback send
     * nothing. On error only errMsg is passed, as a plain string.
     */
    public void  fetchApiData(String deviceSn,String deviceNo,long startTime,long endTime, DataTypeEnum typeEnum) {
        MiaoApplication.getMiaoHealthManager().fetchApiDeviceData(deviceSn, deviceNo, startTime, endTime,
                typeEnum, new MiaoQueryApiDataListener() {

                    @Override
                    public <T extends DataBean> void onApiDataResponse(DataTypeEnum dataTypeEnum,
                            ArrayList<T> beans) {
                        if (dataTypeEnum == DataTypeEnum.DATA_BLOOD_GLUCOSE) {
                                BloodGlucoseBean bean = null;
                            // Each element is cast to BloodGlucoseBean, so a blood glucose
                            // response must hold only that bean type.
                            for (int i = 0; i < beans.size(); i++) {
                               bean = (BloodGlucoseBean) beans.get(i);
                                bean.getData_source();
                            }

                            //血糖
                            pageView.loadUrl("javascript:getAPIData('"+new Gson().toJson(beans)+"')");
                        }else if (dataTypeEnum == DataTypeEnum.DATA_TEMPERATURE) {

                            pageView.loadUrl("javascript:getAPIData('"+new Gson().toJson(beans)+"')");

                        }else if (dataTypeEnum == DataTypeEnum.DATA_SLIMMING) {

                            pageView.loadUrl("javascript:getAPIData('"+new Gson().toJson(beans)+"')");

                        }else if (dataTypeEnum == DataTypeEnum.DATA_BLOOD_PRESSURE) {
                            Log.e("DATA_BLOOD_PRESSURE", beans.size()+"");
                            pageView.loadUrl("javascript:getAPIData('"+new Gson().toJson(beans)+"')");

                        }else if (dataTypeEnum == DataTypeEnum.DATA_SLEEP) {

                            pageView.loadUrl("javascript:getAPIData('"+new Gson().toJson(beans)+"')");

                        }else if (dataTypeEnum == DataTypeEnum.DATA_SPORT) {

                            pageView.loadUrl("javascript:getAPIData('"+new Gson().toJson(beans)+"')");

                        }else if (dataTypeEnum == DataTypeEnum.DATA_HEART) {

                            pageView.loadUrl("javascript:getAPIData('"+new Gson().toJson(beans)+"')");

                        }else if (dataTypeEnum == DataTypeEnum.DATA_SPO2) {

                            pageView.loadUrl("javascript:getAPIData('"+new Gson().toJson(beans)+"')");

                        }
                    }


                    @Override
                    public void onError(int errCode, String errMsg) {
                        pageView.loadUrl("javascript:getAPIData('"+errMsg+"')");

                    }
                });

    }

    /**
     * Maps a page keyword to a data screen and always passes "tag" = "0"; "sportPersonalInfo" also
     * adds "sport", and unknown keywords do nothing.
     */
    @android.webkit.JavascriptInterface
    public void goToActivity(String data) {
        if (TextUtils.equals(data, "sportPersonalInfo")) {
            Intent intent = new Intent(HealthDataActivity.this, SportActivity.class);
            intent.putExtra("tag", "0");
            intent.putExtra("sport","sportPersonalInfo");
            startActivity(intent);
        }else  if (TextUtils.equals(data, "sportIndex")) {
            Intent intent = new Intent(HealthDataActivity.this, SportActivity.class);
            intent.putExtra("tag", "0");
            startActivity(intent);
        }else  if (TextUtils.equals(data, "slimming")) {
            Intent intent = new Intent(HealthDataActivity.this, SlimmingActivity.class);
            intent.putExtra("tag", "0");
            startActivity(intent);
        }else  if (TextUtils.equals(data, "bloodpressure")) {
            Intent intent = new Intent(HealthDataActivity.this, BloodPressureActivity.class);
            intent.putExtra("tag", "0");
            startActivity(intent);
        }else  if (TextUtils.equals(data, "bloodglucose")) {
            Intent intent = new Intent(HealthDataActivity.this, BloodSugarActivity.class);
            intent.putExtra("tag", "0");
            startActivity(intent);
        }else  if (TextUtils.equals(data, "sleep")) {
            Intent intent = new Intent(HealthDataActivity.this, SleepActivity.class);
            intent.putExtra("tag", "0");
            startActivity(intent);
        }
    }

    @android.webkit.JavascriptInterface
    public void toActivity(String data) {
        Log.e("toActivity", data);
        // "xiangce" picks any image through ACTION_GET_CONTENT; the chosen Uri is resolved in
        // onActivityResult.
        if (TextUtils.equals(data, "xiangce")) {
            Log.e("xiangce", data);
            Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
            getImage.setType("image/*");
            startActivityForResult(getImage, requestGalleryCode);

        }else if (TextUtils.equals(data, "xiangji")) {
            Log.e("xiangji", data);
            // A timestamp keeps names unique, e.g. a time of 12345 gives "sunhealth12345.jpg".
            photoFileName = "sunhealth"+System.currentTimeMillis()+".jpg";
            Intent getImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFileDir = new File(photoDir);
            if(!photoFileDir.exists()){
                photoFileDir.mkdirs();
            }
            File photoFile = new File(photoDir,photoFileName);
            // FileProvider builds a content Uri with the authority packageName + ".provider",
            // which must match a provider declared for the app or getUriForFile throws.
            Uri photoUri = FileProvider.getUriForFile(context5, context5.getApplicationContext().getPackageName()+".provider", photoFile);
            getImage.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(getImage, requestCameraCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The camera writes to the EXTRA_OUTPUT file and returns no path, so the path is rebuilt
        // from photoDir and photoFileName.
        if(resultCode == Activity.RESULT_OK && requestCode == requestCameraCode){
            String picPath = photoDir + photoFileName;
            Log.e("111", picPath);
            pageView.loadUrl("javascript:getPicSuccess('"+picPath+"')");
        }
        else if(resultCode == Activity.RESULT_OK && requestCode == requestGalleryCode){
            Uri uri = data.getData();
            String path = UriUtils.getPath(HealthDataActivity.this,uri);
            Log.e("222", path);
            pageView.loadUrl("javascript:getPicSuccess('"+path+"')");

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
        // Restores the name saved above so a camera result after recreation still points at the
        // right file.
        photoFileName = savedInstanceState.getString("photoFileName");
    }



    /**
     * Static, so its value is kept across instances; the receiver writes it and getSteps reads it.
     */
    public static int stepCount = 0;
    private int baseStepCount;
    @android.webkit.JavascriptInterface
    public void getSteps(String data) {
        if (TextUtils.equals(data, "getSteps")) {
            // Bridge calls arrive off the UI thread, and WebView methods such as loadUrl must run
            // on it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(logTag, stepCount+"");
                    pageView.loadUrl("javascript:getStep('"+stepCount+"')");
                }
            });
        }
    }

    @android.webkit.JavascriptInterface
    public void toLoginPage(String data) {
        // Opens LoginActivity with "tag" = "1" only for the keyword "login".
        if (TextUtils.equals(data, "login")) {
            Intent intent = new Intent(HealthDataActivity.this, LoginActivity.class);
            intent.putExtra("tag", "1");
            startActivity(intent);
        }
    }

    private BroadcastReceiver stepReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // A broadcast without "stepCounts" leaves stepCount unchanged.
            stepCount = intent.getIntExtra("stepCounts", stepCount);
            // The delta is measured from the count at screen start and clamped at zero. For
            // example, with base 1200, a broadcast of 1500 uploads 300, while 1000 gives -200 and
            // uploads 0. A missing extra also ends as 0.
            int deltaStepCount = intent.getIntExtra("stepCounts", 0) - baseStepCount;
            deltaStepCount = deltaStepCount >= 0 ? deltaStepCount : 0;
            Log.e("上传changeStep", deltaStepCount+"");

            Date postDate = new Date();
            // Date only, in the device's local time zone, e.g. "yyyy-MM-dd" form.
            SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");
            String dateNowStr = sFormat.format(postDate);
            Log.e("dateNowStr", dateNowStr);

            String url = "https://sport-api.example/api/sportdata/saveAndroidSportData";
            RequestParams request = new RequestParams(url);
            request.addHeader("contentType","application/json");
            request.setAsJsonContent(true);

            // Every value is sent as a string; datetimeStamp is in seconds while timestamp_tag is
            // in milliseconds.
            JSONObject data = new JSONObject();
            try {
                data.put("appid","0");
                data.put("deviceSn","0");
                data.put("deviceNo","0");
                data.put("profileId",userId);
                data.put("dataTime",dateNowStr);
                data.put("calories","0");
                data.put("distance","0");
                data.put("steps",deltaStepCount+"");
                data.put("speed","0");
                data.put("dataSource","8");
                data.put("datetimeStamp",System.currentTimeMillis()/1000+"");
                data.put("heartRate","0");

                long currentTime = System.currentTimeMillis();
                long timestamp_tag = currentTime;
                data.put("timestamp_tag", timestamp_tag+"");
                Md5Signer mg = new Md5Signer();
                // The signature is computed before sign_tag is added, so it covers every other
                // field, including timestamp_tag.
                String sign_tag = mg.signJson(data);
                data.put("sign_tag",sign_tag);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            request.setBodyContent(data.toString());
            // The POST is asynchronous and every outcome is only logged; a failed upload is not
            // retried.
            x.http().post(request, new Callback.CommonCallback<String>(){

                @Override
                public void onSuccess(String t) {
                    Log.e("onSuccess", t);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.e("onError", ex.toString());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    Log.e("onCancelled", "onCancelled");
                }

                @Override
                public void onFinished() {
                    Log.e("onFinished", "onFinished");

                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initContent; it runs before super.onDestroy.
        unregisterReceiver(stepReceiver);
        super.onDestroy();
    }

    @android.webkit.JavascriptInterface
    public void setDatas(String data) {
        // Any parse problem, such as a missing key or a non-numeric link_type, is caught and
        // printed, and nothing is sent to the page.
        try {
            JSONObject datas = new JSONObject(data);
            // deviceSource is stored before the check, so later handler messages use the title
            // from the latest call.
            deviceSource = datas.getString("device_source");

            // With no device, the page gets the step snapshot from screen start with an empty
            // device title.
            if (TextUtils.isEmpty(deviceSource)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("steps", baseStepCount);
                            json.put("deviceTitle", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        pageView.loadUrl("javascript:getAPIData('"+json.toString()+"')");
                    }
                });
            }else {
                linkType =  Integer.parseInt(datas.getString("link_type"));
                deviceId = datas.getString("device_id");
                deviceSn = datas.getString("device_sn");
                deviceNo = datas.getString("device_no");
                // A link_type of 1 means a Bluetooth connection; any other value fetches API data
                // instead.
                if (linkType == 1) {
                //蓝牙连接
                    HashMap<String,Integer> param = new HashMap<String,Integer>();
                    param.put("height", 179);
                    connectBleDevice(deviceId,deviceSn,deviceNo,param);
                }else {
                    DataTypeEnum type =  DataTypeEnum.getDataTypeEnumType(1);
                    long  currentTime = System.currentTimeMillis(); //currentTime 是获取当前时间的毫秒数
                    // A window of 24*3600*1000 = 86,400,000 ms, which still fits in an int before
                    // it is widened to long.
                    long beforTime = currentTime - 24*3600*1000; // 一天前的毫秒数
                    fetchApiData(deviceSn,deviceNo, beforTime, currentTime, type);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only DATA_SPORT readings reach the page, posted to the handler as message 1001. Other types,
     * errors and status changes are only logged.
     */
    public  void connectBleDevice(String deviceId,String deviceSn,String deviceNo,HashMap<String,Integer> param) {
        MiaoApplication.getMiaoHealthManager().fetchBLEConnect(deviceId, deviceSn, deviceNo, param,
                new MiaoConnectBleListener() {

                    @Override
                    public <T extends DataBean> void onBleDataResponse(DataTypeEnum dataTypeEnum, T t) {
                        Log.e("==11==", t.toString());
                        if (dataTypeEnum == DataTypeEnum.DATA_SPORT) {
                           Log.e("====", t.toString());
                            SportBean bean = (SportBean)t;
                            // Message.obtain takes a message from the system pool instead of
                            // allocating a new one.
                            Message message = Message.obtain();
                            message.what = 1001;
                            message.obj = bean;
                            handler.sendMessage(message);
                        }

                    }

                    @Override
                    public void onBleDataErr() {
                        Log.e("onBleDataErr", "111");
                    }

                    @Override
                    public void onBleDeviceMsg(int code, String msg) {
                        Log.e("onBleDeviceMsg", msg);

                    }

                    @Override
                    public void onBleStatusChange(int code, String msg) {
                        Log.e("onBleStatusChange", msg);

                    }

                });
    }
}
