/*
 * Hosts a local blood-glucose web page in the inherited `pageView` WebView and answers its
 * JavaScript calls by fetching readings for one device. Device ids arrive either from the
 * launching Intent or from the page itself. A `linkType` of 1 starts a Bluetooth connection that
 * delivers readings one at a time; any other value runs a time-windowed API query that delivers a
 * list. Both paths post a `Message` to `handler` carrying the readings and a Bundle of the ids
 * captured at request time. `handler` turns the readings into JSON and passes them to the page's
 * `getAPIData` function. The page can also open a screenshot share dialog, start the device-list
 * screen or close this screen.
 */
package cn.garrotro.sunjk.healthdata;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import cn.jalvovio.lib.model.BloodGlucoseBean;
import cn.jalvovio.lib.model.DataBean;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodSugarActivity extends BaseShareActivity{

    /**
     * Launch mode read from the Intent extra "tag"; only "1" loads device ids from the Intent.
     */
    private String tag;
    /**
     * Ids of the selected device; they stay null until the Intent (tag "1") or
     * `getApiDataByDevice` sets them, and the fetch methods refuse to start while any of them is
     * null.
     */
    private String deviceId,deviceSn,deviceNo;

    /**
     * Page bundled in the app's assets, loaded once in `initContent`.
     */
    private String pageUrl = "file:///android_asset/www/pages/bloodSugar/bloodSugarIndex.html";
    /**
     * Application context, used to build the share image so the image is not tied to this
     * activity's context.
     */
    private Context context2;

    /**
     * Must stay a compile-time constant (final with a constant initializer) because it is used as
     * a `case` label in `handler`.
     */
    final int MSG_GLUCOSE_SINGLE = 1001;
    /**
     * 1 selects the Bluetooth path in `getApiData` and `getApiDataByDevice`; every other value,
     * including the Intent default 0, selects the API query.
     */
    private int linkType;

    /**
     * Fixed user profile values sent with every Bluetooth connect request; nothing in this class
     * changes them.
     */
    private int sex = 0;
    private int height = 170;
    private int weight = 60;
    private String birthday = "1995-01-01";
    private String deviceName;

    private final int MSG_GLUCOSE_LIST = 1002;

    /**
     * Passed as the "typeId" extra when the page asks to open the device list.
     */
    private String typeId = "10000";


    @Override
    public void initContent() {
        // Cached before the page can call `showShareDialog`, which reads it.
        context2 = this.getApplicationContext();

        // Reads the Intent extras first, so the device fields are already set when the page first
        // calls `getApiData`.
        markReloadAfterResult();

        // Allows scripts on the page to open windows without a user gesture.
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


        pageView.loadUrl(pageUrl);
        // Exposes every `@JavascriptInterface` method of this activity to the page under the name
        // `bloodSugarPage`. The bridge calls these methods off the main thread, which is why they
        // hand work to `handler` or `runOnUiThread`.
        pageView.addJavascriptInterface(this, "bloodSugarPage");
    }


    /**
     * Copies the device extras into the fields only when tag is "1"; tag "0" leaves them null, so
     * the page must supply ids through `getApiDataByDevice`.
     */
    private void markReloadAfterResult() {
        tag = getIntent().getStringExtra("tag");
        //接收来自跳转的a界面的值


        if (tag.equals("1")){
            deviceId = getIntent().getStringExtra("device_id");
            deviceSn = getIntent().getStringExtra("device_sn");
            deviceNo = getIntent().getStringExtra("device_no");
            deviceName = getIntent().getStringExtra("device_name");
            // A missing "link_type" extra yields 0, which means the API query path.
            linkType = getIntent().getIntExtra("link_type",0);

            Log.e("sport:devicesn", deviceSn);
            Log.e("sport:deviceNo", deviceNo);
            Log.e("sport:deviceId", deviceId);

        }else if (tag.equals("0")){

        }

    }



    /**
     * Queries stored readings for one device over a time range and always answers the page with
     * one list message. Readings go out on success, and an empty list goes out on error. The
     * earlier bound is passed as the first time argument.
     */
    private void fetchDeviceData(String deviceSn, String deviceNo, long now, long time, DataTypeEnum type) {
        // Combines the field `deviceId` with the `deviceSn` and `deviceNo` parameters. The Bundle
        // is built before the async call, so later changes to the fields do not alter the ids
        // attached to the reply.
        final Bundle ids = deviceIds(deviceId, deviceSn, deviceNo);
        MiaoApplication.getMiaoHealthManager().fetchApiDeviceData(deviceSn, deviceNo, now, time, type, new MiaoQueryApiDataListener() {
            @Override
            public <T extends DataBean> void onApiDataResponse(DataTypeEnum type, ArrayList<T> arrayList) {

                // Responses of any other data type are dropped, so the page receives no reply for
                // them.
                if (type == DataTypeEnum.DATA_BLOOD_GLUCOSE){

                    List<BloodGlucoseBean> datas = new ArrayList<>();
                    // Each element is cast to `BloodGlucoseBean`, which holds because only
                    // glucose-typed responses reach this loop.
                    for (int i = 0;i<arrayList.size();i++){
                        datas.add((BloodGlucoseBean)arrayList.get(i));
                    }

                    Log.e("==getSDKData==", "" + datas.size());

                    Message msg = Message.obtain();
                    msg.what = MSG_GLUCOSE_LIST;
                    msg.obj = datas;
                    // The handler reads "device_sn", "device_no" and "device_id" from this Bundle
                    // when building each JSON record.
                    msg.setData(ids);
                    handler.sendMessage(msg);


                }
            }

            // When the query fails, the page gets an empty result, the JSON array "[]".
            @Override
            public void onError(int i, String s) {
                Message msg = Message.obtain();
                msg.what = MSG_GLUCOSE_LIST;
                msg.obj = new ArrayList<BloodGlucoseBean>();
                msg.setData(ids);
                handler.sendMessage(msg);
            }
        });

    }

    /**
     * Handles the page's initial request, acting only when the argument is exactly "apiData" and
     * all three device ids are set.
     */
    @JavascriptInterface
    public void getApiData(final String str) {

        Log.e("===getApiData===",str);

        // Fixed data type code passed to the API query; the handler only forwards readings whose
        // response type is `DATA_BLOOD_GLUCOSE`.
        DataTypeEnum dataTypeEnum = DataTypeEnum.getDataTypeEnumType(4);

        if (TextUtils.equals(str, "apiData")) {
            // With any id null, nothing is fetched and the page gets no reply.
            if (deviceId != null && deviceSn != null && deviceNo != null) {
                Log.e("111", "222");

                if (linkType == 1) {
                    HashMap mapInt = new HashMap<>();
                    try {
                        mapInt.put("sex", sex);
                        mapInt.put("birthday", birthday);
                        // The connect request gets height 171 and weight 61 from the defaults 170
                        // and 60; birthday stays a String in this map.
                        mapInt.put("height", height + 1);
                        mapInt.put("weight", weight + 1);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fetchBleData(deviceId, deviceSn, deviceNo, mapInt);
                } else {
                    long now = System.currentTimeMillis();
                    // 7 days: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, still within int range
                    // before widening to long.
                    long targetDate = now - 7 * 24 * 60 * 60 * 1000;

                    fetchDeviceData(deviceSn, deviceNo, targetDate, now, dataTypeEnum);
                }
            } else {
                Log.e("111", "111");
            }
        }
    }

    /**
     * Takes a JSON string with "deviceLinkType", "deviceId", "deviceSn" and "deviceNo". It stores
     * these values in the fields and then fetches the same way as `getApiData`, except that the
     * API query covers one day instead of seven.
     */
    @JavascriptInterface
    public void getApiDataByDevice(String str) {

        Log.e("wwww","===getApiDataByDevice===" + str);

       try {
           // Malformed JSON throws `JSONException` and ends the call through the catch block
           // below.
           JSONObject jsonObject = new JSONObject(str);
           if (jsonObject == null) return;

           // 如果不包含信息，默认为非蓝牙连接
           String linkTypeStr = jsonObject.getString("deviceLinkType");
           if (linkTypeStr != null && linkTypeStr.trim().length() > 0) {
               // For example "1" gives 1 and the Bluetooth path; text that is not an integer
               // throws `NumberFormatException`, which this catch does not handle.
               linkType = Integer.valueOf(jsonObject.getString("deviceLinkType"));
           } else {
               linkType = 0;
           }

           // Overwrites the ids taken from the Intent, so later calls to `getApiData` use this
           // device.
           deviceId = jsonObject.getString("deviceId");
           deviceSn = jsonObject.getString("deviceSn");
           deviceNo = jsonObject.getString("deviceNo");

       } catch (JSONException e) {
           e.printStackTrace();
           return;
       }

       if (deviceId != null && deviceSn != null && deviceNo != null) {
           Log.e("111", "222");

           if (linkType == 1) {

               HashMap mapInt = new HashMap<>();
               try {
                   mapInt.put("sex", sex);
                   mapInt.put("birthday", birthday);
                   mapInt.put("height", height + 1);
                   mapInt.put("weight", weight + 1);

               } catch (Exception e) {
                   e.printStackTrace();
               }
               fetchBleData(deviceId, deviceSn, deviceNo, mapInt);

           } else {

               DataTypeEnum dataTypeEnum = DataTypeEnum.getDataTypeEnumType(4);

               long now = System.currentTimeMillis();
               // 1 day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
               long targetDate = now - 1 * 24 * 60 * 60 * 1000;

               fetchDeviceData(deviceSn, deviceNo, targetDate, now, dataTypeEnum);
           }
       } else {
           Log.e("111", "111");
       }
   }

    /**
     * Reconnects over Bluetooth for the device named in the arguments, whatever `linkType` and the
     * id fields hold. The fields are left unchanged, and the reply's ids come from these
     * arguments.
     */
    @JavascriptInterface
    public void getApiDataAgain(final String str,String deviceId, String deviceSn, String deviceNo) {

        Log.e("===getApiData===",str);

        if (TextUtils.equals(str, "apiData")) {

                HashMap mapInt = new HashMap<>();
                try {
                    mapInt.put("sex", sex);
                    mapInt.put("birthday", birthday);
                    mapInt.put("height", height + 1);
                    mapInt.put("weight", weight + 1);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            // Unlike the other entry points, this call does not check the ids for null before
            // connecting.
            fetchBleData(deviceId, deviceSn, deviceNo, mapInt);


        }
    }

    /**
     * Opens the device list only when the argument is exactly "toDevice".
     */
    @JavascriptInterface
    public void toDeviceActivity(String str) {
        if (TextUtils.equals(str, "toDevice")) {
            Intent intent = new Intent(BloodSugarActivity.this, DeviceActivity.class);
            intent.putExtra("typeId", typeId);
            startActivity(intent);
        }
    }

   /*
    * 返回上一个activity
    */
    @JavascriptInterface
    public void back(String backStr){
        // Any other argument is ignored and the activity stays open.
        if (TextUtils.equals(backStr,"back")){
            finish();
        }
    }

    /**
     * Created while the activity is constructed, so it is bound to the main looper, and the
     * `runOnUiThread` calls below run at once instead of being queued. It converts either a single
     * Bluetooth reading or an API list into JSON for the page.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                // A single reading is sent to the page as one JSON object, not wrapped in an
                // array.
                case MSG_GLUCOSE_SINGLE: {
                    /**
                     * 蓝牙连接返回的数据
                     */
                    BloodGlucoseBean bloodGlucoseBean = (BloodGlucoseBean) msg.obj;

                    Log.e("DATA_BLOOD_PRESSURE",bloodGlucoseBean.getData_source()+"");
                    final JSONObject json = new JSONObject();
                    // Record fields come from the bean and data_source from the activity's field.
                    // The device ids come from the message, as they were when the request was made.
                    long measure_time = bloodGlucoseBean.getMeasure_time();
                    float glucose_value = bloodGlucoseBean.getGlucose_value();
                    int level = bloodGlucoseBean.getLevel();
                    int open_profile_id = bloodGlucoseBean.getOpen_profile_id();

                    Log.e("measure_time",measure_time +"");
                    Log.e("glucose_value",glucose_value +"");
                    Log.e("level",level +"");

                    try {

                        json.put("data_source", deviceName);
                        json.put("measure_time", measure_time);
                        json.put("glucose_value", glucose_value);
                        json.put("level", level);

                        json.put("device_sn", msg.getData().getString("device_sn"));
                        json.put("open_profile_id", open_profile_id);
                        json.put("device_no", msg.getData().getString("device_no"));
                        json.put("device_id", msg.getData().getString("device_id"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // `JSONObject.quote` turns the JSON text into a quoted, escaped
                            // JavaScript string literal, so `getAPIData` receives a string to
                            // parse, e.g. `{"level":2}` arrives as `"{\"level\":2}"`.
                            pageView.loadUrl("javascript:getAPIData(" + JSONObject.quote(json.toString()) + ")");
                        }
                    });
                    break;
                }


                // Both the API success and the error callbacks arrive here; the page receives an
                // array, even for one reading.
                case MSG_GLUCOSE_LIST:
                    List<BloodGlucoseBean> datas = (List<BloodGlucoseBean>) msg.obj;
                    final JSONArray array = new JSONArray();

                    // An empty list skips the loop and sends the JSON text `[]`.
                    for (int i = 0;i < datas.size();i++){

                        JSONObject jsonObj = new JSONObject();
                        BloodGlucoseBean glucose = datas.get(i);

                        float glucose_value = glucose.getGlucose_value();
                        int level = glucose.getLevel();
                        long measure_time = glucose.getMeasure_time();
                        int open_profile_id = glucose.getOpen_profile_id();

                        try {

                            jsonObj.put("data_source", deviceName);
                            jsonObj.put("measure_time", measure_time);
                            jsonObj.put("glucose_value", glucose_value);
                            jsonObj.put("level",level);

                            jsonObj.put("device_sn", msg.getData().getString("device_sn"));
                            jsonObj.put("open_profile_id", open_profile_id);
                            jsonObj.put("device_no", msg.getData().getString("device_no"));
                            jsonObj.put("device_id", msg.getData().getString("device_id"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        array.put(jsonObj);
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
     * Asks the health manager to connect over Bluetooth with the given ids and profile map. Only
     * glucose readings are forwarded to `handler`, one message per reading; status, device
     * messages and errors are only logged.
     */
    public void fetchBleData(String deviceId, String deviceSn, String deviceNo, HashMap<String, Integer> mapInt) {

        // Ids are fixed for the life of this connection, so every reading it delivers is tagged
        // with them.
        final Bundle ids = deviceIds(deviceId, deviceSn, deviceNo);
        // When the manager is null, no connection is attempted and the page gets no reply.
        if (MiaoApplication.getMiaoHealthManager() != null){

            MiaoApplication.getMiaoHealthManager().fetchBLEConnect(deviceId, deviceSn, deviceNo, mapInt, new MiaoConnectBleListener() {

                @Override
                public void onBleStatusChange(int i, String s) {
                    Log.e("onBleStatusChange",s);

                }

                @Override
                public void onBleDeviceMsg(int i, String s) {
                    Log.e("onBleDeviceMsg",s);
  
                }

                @Override
                public <T extends DataBean> void onBleDataResponse(DataTypeEnum dataTypeEnum, T t) {

                    Log.e("==11==",t.toString());

                    // Readings of other data types are logged and then dropped.
                    if (dataTypeEnum == DataTypeEnum.DATA_BLOOD_GLUCOSE){
                        Log.e("====",t.toString());

                        BloodGlucoseBean bloodGlucoseBean = (BloodGlucoseBean) t;
                        Message msg = Message.obtain();
                        msg.what = MSG_GLUCOSE_SINGLE;
                        msg.obj = bloodGlucoseBean;
                        msg.setData(ids);
                        handler.sendMessage(msg);
                    }


                }

                @Override
                public void onBleDataErr() {
                    Log.e("onBleDataErr","111");

                }
            });

        }

    }

    /**
     * Holds the current dialog so the button listeners can dismiss it; each accepted call replaces
     * it with a new dialog.
     */
    ShareDialog shareDialog3 = null;
    /**
     * Acts only on the exact string "showShareDialog". It screenshots the whole window and offers
     * that image to four share targets.
     */
    @JavascriptInterface
    public void showShareDialog(String shareStr) {

        Log.e("showShareDialog", shareStr);

        if (TextUtils.equals(shareStr, "showShareDialog")) {
            // Capturing views and showing a dialog must happen on the main thread, and bridge
            // calls arrive on another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

            View view = BloodSugarActivity.this.getWindow().getDecorView();

            // The drawing cache of the decor view gives a bitmap of the whole window as it
            // currently appears, including the web page.
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap bitmap = view.getDrawingCache();
            final UMImage image = new UMImage(context2, bitmap);


            shareDialog3 = new ShareDialog(BloodSugarActivity.this);
            shareDialog3.setContentView(R.layout.activity_share);
            // The dialog takes a third of the screen height, e.g. 640 px on a 1920 px screen.
            shareDialog3.setDialogHeight(ScreenUtils.getScreenHeight(BloodSugarActivity.this)/3);
            shareDialog3.setShowDuration(300);
            shareDialog3.setDismissDuration(300);
            shareDialog3.cancelable(true).show();
            View contentView = shareDialog3.getContentView();
            RelativeLayout share_wechat = (RelativeLayout) contentView.findViewById(R.id.share_wechat);
            RelativeLayout share_qq = (RelativeLayout) contentView.findViewById(R.id.share_qq);
            RelativeLayout share_sina = (RelativeLayout) contentView.findViewById(R.id.share_sina);
            RelativeLayout share_wechat_circle = (RelativeLayout) contentView.findViewById(R.id.share_wechat_circle1);
            TextView tv_cancle = (TextView) contentView.findViewById(R.id.tv_cancle);

            // Each platform button shares the same screenshot with `shareListener2` as the
            // callback, then closes the dialog without waiting for the result.
            share_qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareAction(BloodSugarActivity.this).setPlatform(SHARE_MEDIA.QQ)
                            .setCallback(shareListener2)
                            .withMedia(image)
                            .share();
                    shareDialog3.dismiss();
                }
            });
            share_wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareAction(BloodSugarActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(shareListener2)
                            .withMedia(image)
                            .share();
                    shareDialog3.dismiss();
                }
            });
            share_wechat_circle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareAction(BloodSugarActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(shareListener2)
                            .withMedia(image)
                            .share();
                    shareDialog3.dismiss();
                }
            });
            share_sina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareAction(BloodSugarActivity.this).setPlatform(SHARE_MEDIA.SINA)
                            .setCallback(shareListener2)
                            .withMedia(image)
                            .share();
                    shareDialog3.dismiss();
                }
            });
            // Cancel only closes the dialog; nothing is shared.
            tv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog3.dismiss();
                }
            });
                }
            });
        }
    }

    /**
     * Reports the share outcome to the user with a toast for success, failure (including the error
     * message) and cancel; the start of a share is only logged.
     */
    private UMShareListener shareListener2 = new UMShareListener() {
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
            Log.e("==share==", "onResult");
            Toast.makeText(getApplicationContext(), "分享成功了", Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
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
        // Lets the share SDK release what it holds for this activity once the activity is
        // destroyed.
        UMShareAPI.get(this).release();

    }
}
