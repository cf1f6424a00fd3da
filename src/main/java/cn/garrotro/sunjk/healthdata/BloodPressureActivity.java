/*
 * Hosts the blood-pressure web page inside the activity's web view and connects it to a
 * health-device SDK. The page calls the methods marked for JavaScript under the name
 * "bloodPressurePage". Those methods either start a Bluetooth connection or query stored readings
 * over the SDK's API. The SDK callbacks post Messages to a Handler, which turns readings and
 * status strings into JSON and calls the page's getAPIData or getBleStatus functions. The page can
 * also trigger a screenshot-based share dialog.
 */
package cn.garrotro.sunjk.healthdata;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import cn.garrotro.sunjk.support.ScreenUtils;
import cn.garrotro.sunjk.device.DeviceActivity;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoQueryApiDataListener;
import cn.jalvovio.lib.model.BloodPressureBean;
import cn.jalvovio.lib.model.DataBean;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe 血压
 */
public class BloodPressureActivity extends BaseShareActivity {

    /**
     * Local asset page loaded into pageView; its scripts reach this activity through the
     * "bloodPressurePage" interface registered in initContent.
     */
    private String indexUrl = "file:///android_asset/www/pages/bloodPressure/bloodPressureIndex.html";

    /**
     * Read from the "tag" extra. Only the value "1" fills the device fields from the intent; "0"
     * and "2" leave them null until the page supplies them through getApiDataByDevice.
     */
    private String launchTag;

    private String deviceTypeId = "10001";// 默认传10001
    /**
     * deviceName is set only from the launching intent, and becomes the data_source of every
     * reading sent to the page. The other three ids can also be overwritten by getApiDataByDevice.
     */
    private String deviceId, deviceName, deviceSn, deviceNo;
    /**
     * Message code for a single Bluetooth reading. 1002 carries a connection status string and
     * listDataMessageWhat carries a list from the API query.
     */
    final int dataMessageWhat = 1001;
    private Context appContext;

    /**
     * A value of 1 selects a Bluetooth connection; any other value, including the default 0,
     * selects the API query.
     */
    private int linkType;

    //默认数据
    private int userSex = 0;
    /**
     * Fallback profile values copied into the userInfo map for Bluetooth connections; nothing in
     * this class changes them.
     */
    private int userHeight = 170;
    private int userWeight = 60;
    private String userBirthday = "1995-01-01";

    /**
     * Set by saveScreenshot to the external-storage file it writes.
     */
    private String screenshotPath;//截屏路径

    /**
     * Intent extras are read before the page loads, so the device fields are already filled when
     * the page's first call arrives.
     */
    @Override
    public void initContent() {
        appContext = getApplicationContext();
        markReloadAfterResult();
        // 定义webivew 参数
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        pageView.loadUrl(indexUrl);
        pageView.addJavascriptInterface(this, "bloodPressurePage");
    }

    /**
     * Copies the device extras only when the tag is "1"; a missing link_type extra falls back to
     * 0, the API-query path.
     */
    private void markReloadAfterResult() {
        launchTag = getIntent().getStringExtra("tag");
        if (launchTag.equals("1")) {
            deviceId = getIntent().getStringExtra("device_id");
            deviceSn = getIntent().getStringExtra("device_sn");
            deviceNo = getIntent().getStringExtra("device_no");
            deviceName = getIntent().getStringExtra("device_name");
            linkType = getIntent().getIntExtra("link_type", 0);

        } else if (launchTag.equals("0")) {
        } else if (launchTag.equals("2")) {
        }
    }

    /**
     * * 提供给JS中调用的返回H5的方法
     */
    @JavascriptInterface
    public void back(String tag) {
        // Any tag other than "back" is ignored, so the page must pass that exact string to close
        // the activity.
        if (TextUtils.equals(tag, "back")) {
            finish();
        }
    }

    @JavascriptInterface
    public void toDeviceActivity(String tag) {
        Log.e("tag", tag);
        // Opens the device screen with deviceTypeId as its "typeId" extra; other tags do nothing.
        if (TextUtils.equals(tag, "toDevice")) {
            Intent intent = new Intent(this, DeviceActivity.class);
            intent.putExtra("typeId", deviceTypeId);
            startActivity(intent);
        }
    }

    /**
     * 获取血压数据（蓝牙连接或接口查询）
     */
    @JavascriptInterface
    public void getApiData(String tag) {

        // The data type is looked up by code 3 and passed to fetchApiData. The API callback then
        // only forwards results whose type is DATA_BLOOD_PRESSURE.
        DataTypeEnum type = DataTypeEnum.getDataTypeEnumType(3);
        Log.e("===getApiData===", tag);
        if (TextUtils.equals(tag, "apiData")) {
            HashMap<String, Object> userInfo = new HashMap<String, Object>();
            try {
                userInfo.put("sex", userSex);
                userInfo.put("birthday", userBirthday);
                // Height and weight are sent one above the stored defaults, for example 170
                // becomes 171 and 60 becomes 61.
                userInfo.put("height", userHeight + 1);
                userInfo.put("weight", userWeight + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // All three ids must be non-null; otherwise the request is only logged and the page
            // receives no answer.
            if (null != deviceId && null != deviceSn && null != deviceNo) {
                Log.e("111", "222");
                if (linkType == 1) {
                    connectBle(deviceId, deviceSn, deviceNo, userInfo);
                } else {
                    // Start and end are both passed as 0 here, unlike getApiDataByDevice, which
                    // asks for the last 24 hours.
                    fetchApiData(deviceSn, deviceNo, 0, 0, type);
                }
            } else {
                Log.e("111", "111");
            }
        }
    }

    /**
     * 根据设备传回数据
     *
     * @param deviceJson
     */
    @JavascriptInterface
    public void getApiDataByDevice(String deviceJson) {
        Log.e("wwww", "===getApiDataByDevice===" + deviceJson);
        try {
            // Each getString below throws JSONException when its key is missing. That returns
            // before any connection or query, and the ids already stored in the fields are kept
            // only up to the first missing key.
            JSONObject json = new JSONObject(deviceJson);
            if (json == null) return;
            String deviceLinkType = json.getString("deviceLinkType");
            if (deviceLinkType != null && deviceLinkType.trim().length() > 0) {
                // For example, "1" selects Bluetooth, while an empty or blank string falls back to
                // 0 and the API query.
                linkType = Integer.valueOf(json.getString("deviceLinkType"));
            } else {
                linkType = 0;
            }
            deviceId = json.getString("deviceId");
            deviceSn = json.getString("deviceSn");
            deviceNo = json.getString("deviceNo");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (null != deviceId && null != deviceSn && null != deviceNo) {
            Log.e("111", "222");
            if (linkType == 1) {
                HashMap<String, Object> userInfo = new HashMap<String, Object>();
                try {
                    userInfo.put("sex", userSex);
                    userInfo.put("birthday", userBirthday);
                    userInfo.put("height", userHeight + 1);
                    userInfo.put("weight", userWeight + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                connectBle(deviceId, deviceSn, deviceNo, userInfo);
            } else {
                DataTypeEnum type = DataTypeEnum.getDataTypeEnumType(3);
                long endtime = System.currentTimeMillis();
                // Query window of one day: 60*60*24*1000 = 86,400,000 ms before the current time.
                long starttime = endtime - 60 * 60 * 24 * 1000;
                fetchApiData(deviceSn, deviceNo, starttime, endtime, type);
            }
        } else {
            Log.e("111", "111");
        }
    }

    /**
     * 使用传入的设备信息重新连接蓝牙设备
     */
    @JavascriptInterface
    public void getApiDataAgain(String tag, String deviceDataJson, String sn, String no) {
        // Only the "apiData" tag starts a connection; the arguments are not checked for null here.
        if (TextUtils.equals(tag, "apiData")) {
            Log.e("getApiDataAgain", tag);
            HashMap<String, Object> userInfo = new HashMap<String, Object>();
            try {
                userInfo.put("sex", userSex);
                userInfo.put("birthday", userBirthday);
                userInfo.put("height", userHeight + 1);
                userInfo.put("weight", userWeight + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These arguments go straight to the connection and are not stored. Readings built in
            // the handler report these ids, and the deviceName field set earlier.
            connectBle(deviceDataJson, sn, no, userInfo);

        }

    }

    /**
     * Runs the SDK's API query and always answers through the handler with listDataMessageWhat.
     * Success sends the cast readings and an error sends an empty list, so the page gets an array
     * either way.
     */
    public void fetchApiData(String sn, String no, long start, long end, DataTypeEnum type) {
        // Built before the asynchronous call, so the ids reported with the results stay fixed even
        // if the fields change meanwhile. The id comes from the deviceId field, while sn and no
        // come from the arguments.
        final Bundle ids = deviceIds(deviceId, sn, no);
        MiaoApplication.getMiaoHealthManager().fetchApiDeviceData(sn, no, start, end, type, new MiaoQueryApiDataListener() {
            @Override
            public <T extends DataBean> void onApiDataResponse(DataTypeEnum dataTypeEnum, ArrayList<T> arrayList) {
                // Results of any other type are dropped without posting a message.
                if (dataTypeEnum == DataTypeEnum.DATA_BLOOD_PRESSURE) {
                    List<BloodPressureBean> bloodPressureBeans = new ArrayList<BloodPressureBean>();
                    for (int i = 0; i < arrayList.size(); i++) {
                        // Each element is cast to BloodPressureBean; this relies on the type check
                        // above.
                        bloodPressureBeans.add((BloodPressureBean) arrayList.get(i));
                    }
                    Log.e("==getSDKData==", "" + bloodPressureBeans.size());
                    Message messgae = Message.obtain();
                    messgae.what = listDataMessageWhat;
                    messgae.obj = bloodPressureBeans;
                    messgae.setData(ids);
                    handler.sendMessage(messgae);
                }
            }

            // Failures are reported to the page as an empty list, which reaches the page as
            // getAPIData("[]").
            @Override
            public void onError(int i, String s) {
                Log.e("onError", s);
                Message messgae = Message.obtain();
                messgae.what = listDataMessageWhat;
                messgae.obj = new ArrayList<BloodPressureBean>();
                messgae.setData(ids);
                handler.sendMessage(messgae);
            }
        });
    }

    /**
     * Must stay a compile-time constant because the handler uses it as a case label.
     */
    private final int listDataMessageWhat = 1010;

    /**
     * Starts a Bluetooth session through the SDK. Status changes are forwarded as code 1002 and
     * each blood-pressure reading as dataMessageWhat. The ids bundle is built from the arguments,
     * not from the fields.
     */
    public void connectBle(String deviceId, String deviceSn, String deviceNo, HashMap<String, Object> userInfo) {
        final Bundle ids = deviceIds(deviceId, deviceSn, deviceNo);
        MiaoApplication.getMiaoHealthManager().fetchBLEConnect(deviceId, deviceSn, deviceNo, userInfo, new MiaoConnectBleListener() {
            @Override
            public void onBleStatusChange(int i, String s) {
                Log.e("onBleStatusChange", s);
                Message messgae = Message.obtain();
                messgae.what = 1002;
                messgae.obj = s;
                handler.sendMessage(messgae);
            }

            @Override
            public void onBleDeviceMsg(int i, String s) {
                Log.e("onBleDeviceMsg", s);
            }

            @Override
            public <T extends DataBean> void onBleDataResponse(DataTypeEnum dataTypeEnum, T t) {
                Log.e("==11==", "onBleDataResponse:" + t.toString());
                // Only blood-pressure readings are forwarded; other data types are logged and
                // dropped.
                if (dataTypeEnum == DataTypeEnum.DATA_BLOOD_PRESSURE) {
                    Log.e("====", t.toString());
                    BloodPressureBean press = (BloodPressureBean) t;
                    Log.e("press", "" + press.getHigh_press());
                    Message messgae = Message.obtain();
                    messgae.what = dataMessageWhat;
                    messgae.obj = press;
                    messgae.setData(ids);
                    handler.sendMessage(messgae);
                }
            }

            // Data errors are only logged, so the page gets no notice of them.
            @Override
            public void onBleDataErr() {
                Log.e("onBleDataErr", "111");
            }
        });
    }

    /**
     * Created with the default constructor during the activity's construction, so messages posted
     * from SDK callbacks are handled on that thread's looper. Each case builds JSON with the same
     * field names and hands it to the page.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case dataMessageWhat:
                    // A single Bluetooth reading becomes one JSON object.
                    BloodPressureBean press = (BloodPressureBean) msg.obj;
                    Log.e("DATA_BLOOD_PRESSURE", "" + press.getHigh_press());
                    final JSONObject json = new JSONObject();
                    long measuretime = press.getMeasure_time();
                    int heartrate = press.getHeart_rate();
                    int highpress = press.getHigh_press();
                    int lowpress = press.getLow_press();
                    int openprofileid = press.getOpen_profile_id();

                    try {
                        // When deviceName is null, JSONObject.put removes the key, so data_source
                        // is simply absent.
                        json.put("data_source", deviceName);
                        json.put("measure_time", measuretime);
                        json.put("heart_rate", heartrate);
                        json.put("high_press", highpress);
                        json.put("low_press", lowpress);
                        json.put("device_sn", msg.getData().getString("device_sn"));
                        json.put("device_no", msg.getData().getString("device_no"));
                        json.put("device_id", msg.getData().getString("device_id"));
                        json.put("open_profile_id", openprofileid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.e("血压数据1:", json.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("11111", "run方法走了!");
                            Log.e("run方法走了:", json.toString());
                            // JSONObject.quote turns the JSON text into a JavaScript string
                            // literal, so the page receives a string such as
                            // getAPIData("{\"high_press\":120,...}") rather than an object.
                            pageView.loadUrl("javascript:getAPIData(" + JSONObject.quote(json.toString()) + ")");
                        }
                    });

                    break;
                case 1002:
                    // Status text from onBleStatusChange, passed to the page as a quoted string.
                    final String status = (String) msg.obj;
                    Log.e("==status==", status);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageView.loadUrl("javascript:getBleStatus(" + JSONObject.quote(status) + ")");
                        }
                    });
                    break;
                case listDataMessageWhat:
                    // A list from the API query becomes a JSONArray with one object per reading,
                    // using the same keys as a single Bluetooth reading.
                    List<BloodPressureBean> bloodPressureBeans = (List<BloodPressureBean>) msg.obj;
                    final JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < bloodPressureBeans.size(); i++) {
                        JSONObject jsonObject = new JSONObject();

                        BloodPressureBean pressBean = bloodPressureBeans.get(i);
                        long time = pressBean.getMeasure_time();
                        int heartRate = pressBean.getHeart_rate();
                        int highPress = pressBean.getHigh_press();
                        int lowPress = pressBean.getLow_press();
                        int profileId = pressBean.getOpen_profile_id();

                        try {
                            jsonObject.put("data_source", deviceName);
                            jsonObject.put("measure_time", time);
                            jsonObject.put("heart_rate", heartRate);
                            jsonObject.put("high_press", highPress);
                            jsonObject.put("low_press", lowPress);
                            // Every element of the list carries the same ids, taken from the
                            // bundle of the query that produced it.
                            jsonObject.put("device_sn", msg.getData().getString("device_sn"));
                            jsonObject.put("device_no", msg.getData().getString("device_no"));
                            jsonObject.put("device_id", msg.getData().getString("device_id"));
                            jsonObject.put("open_profile_id", profileId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The page receives the array as a quoted string; an empty result
                            // arrives as getAPIData("[]").
                            pageView.loadUrl("javascript:getAPIData(" + JSONObject.quote(jsonArray.toString()) + ")");
                        }
                    });
                    break;
            }
        }
    };

    @JavascriptInterface
    public void showShareDialog(String tag) {
        Log.e("showShareDialog", tag);
        if (TextUtils.equals(tag, "showShareDialog")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            // The decor view's drawing cache captures the whole window, page included, as the
            // image to share.
            View decorview = BloodPressureActivity.this.getWindow().getDecorView();
            //设置当该控件调用 view.getDrawingCache()方法后，生成Bitmap对象
            decorview.setDrawingCacheEnabled(true);
            //设置并创建Cache Bitmap对象
            decorview.buildDrawingCache();
            //从View中获取已经创建的Bitmap对象
            Bitmap mBitmap = decorview.getDrawingCache();
            // The capture is wrapped once, and every platform button below shares this same image.
            final UMImage image = new UMImage(appContext,mBitmap);

            shareDialog2 = new ShareDialog(BloodPressureActivity.this);

            shareDialog2.setContentView(R.layout.activity_share);
            // The dialog takes a third of the screen height, for example 640 px on a 1920 px
            // screen.
            shareDialog2.setHeight(ScreenUtils.getScreenHeight(BloodPressureActivity.this) / 3);
            shareDialog2.setEnterAnimDuration(300);
            shareDialog2.setExitAnimDuration(300);
            shareDialog2.setCancelOnTouchOutside(true).show();
            // The content view set above is read back after show() so that the buttons can be
            // found inside it.
            View view = shareDialog2.getContentView();
            RelativeLayout rl_wechat, rl_qq, rl_sina, rl_wechatcircle;

            rl_wechat = (RelativeLayout) view.findViewById(R.id.share_wechat);
            rl_qq = (RelativeLayout) view.findViewById(R.id.share_qq);
            rl_sina = (RelativeLayout) view.findViewById(R.id.share_sina);
            rl_wechatcircle = (RelativeLayout) view.findViewById(R.id.share_wechat_circle1);
            TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);

            // Each platform button shares the captured image with shareListener as callback, then
            // closes the dialog; only the platform constant differs between them.
            rl_qq.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    new ShareAction(BloodPressureActivity.this)
                            .setPlatform(SHARE_MEDIA.QQ)
                            .setCallback(shareListener)
                            .withMedia(image)
                            .share();
                    shareDialog2.dismiss();
                }
            });

            rl_wechat.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    new ShareAction(BloodPressureActivity.this)
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(shareListener)
                            .withMedia(image)
                            .share();
                    shareDialog2.dismiss();
                }
            });
            rl_wechatcircle.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    new ShareAction(BloodPressureActivity.this)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(shareListener)
                            .withMedia(image)
                            .share();
                    shareDialog2.dismiss();
                }
            });
            rl_sina.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    new ShareAction(BloodPressureActivity.this)
                            .setPlatform(SHARE_MEDIA.SINA)
                            .setCallback(shareListener)
                            .withMedia(image)
                            .share();
                    shareDialog2.dismiss();
                }
            });
            tv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog2.dismiss();
                }
            });
                }
            });
        }
    }

    /**
     * Held in a field so that the click listeners inside the dialog can dismiss it.
     */
    ShareDialog shareDialog2;

    /**
     * Reports share results to the user as long toasts; an error toast appends the throwable's
     * message.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA media) {
            Log.e("==share==", "onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.e("==share==", "onResult");
            Toast.makeText(BloodPressureActivity.this.getApplicationContext(), "分享成功了" , Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(BloodPressureActivity.this.getApplicationContext(), "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(BloodPressureActivity.this.getApplicationContext(), "取消了", Toast.LENGTH_LONG).show();

        }
    };

    /**
     * Releases the share SDK's resources for this activity after the base class's own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

    /**
     * 获取并保存view的截屏文件
     */
    private void saveScreenshot() {
        // Captures the window the same way as the share dialog, but writes the image to a file
        // instead.
        View decorview = this.getWindow().getDecorView();
        //设置当该控件调用 view.getDrawingCache()方法后，生成Bitmap对象
        decorview.setDrawingCacheEnabled(true);
        //设置并创建Cache Bitmap对象
        decorview.buildDrawingCache();
        //从View中获取已经创建的Bitmap对象
        Bitmap mBitmap = decorview.getDrawingCache();
        // If no bitmap could be built, nothing is written and screenshotPath keeps its previous
        // value.
        if (mBitmap != null) {
            try {
                // The file is always screenshot.png at the root of external storage, so each
                // capture replaces the last one.
                screenshotPath = Environment.getExternalStorageDirectory().getPath()
                        + File.separator + "screenshot.png";
                File file = new File(screenshotPath);
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {

            }
        }
    }
}
