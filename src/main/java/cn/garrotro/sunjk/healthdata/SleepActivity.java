/*
 * Runs the sleep page inside pageView and offers this activity to the page's script as sleepPage.
 * The device fields are set either from the intent or by the page itself. load then fetches sleep
 * data either over Bluetooth or from the server, depending on linkType. SDK callbacks pass their
 * results to a main-thread Handler, which turns each record into JSON and calls the page's
 * getAPIData or getBleStatus function.
 */
package cn.garrotro.sunjk.healthdata;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.sunjk.device.DeviceActivity;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoQueryApiDataListener;
import cn.jalvovio.lib.model.DataBean;

/**
 * 睡眠数据页：与血压页相同，数据类型为睡眠（2）。页面 sleepIndex.html，JS 对象 sleepPage.
 * tag "1" 时设备信息来自启动它的页面（绑定成功页），否则由页面的 getApiDataByDevice 给出.
 */
public class SleepActivity extends BaseShareActivity {

    private static final String indexUrl = "file:///android_asset/www/pages/sleep/sleepIndex.html";
    /**
     * Message codes that the Handler switches on: a single Bluetooth reading, a Bluetooth status
     * text, or a list from the server.
     */
    private static final int readingWhat = 1001;
    private static final int statusWhat = 1002;
    private static final int listWhat = 1010;
    /**
     * Shared by load and toJson. They are null unless the intent carried tag "1" or
     * getApiDataByDevice has run.
     */
    private String deviceId, deviceName, deviceSn, deviceNo;
    private int linkType;

    @Override
    public void initContent() {
        // Without tag "1" the fields stay unset, and getApiData does nothing until
        // getApiDataByDevice supplies a device.
        if ("1".equals(getIntent().getStringExtra("tag"))) {
            deviceId = getIntent().getStringExtra("device_id");
            deviceSn = getIntent().getStringExtra("device_sn");
            deviceNo = getIntent().getStringExtra("device_no");
            deviceName = getIntent().getStringExtra("device_name");
            linkType = getIntent().getIntExtra("link_type", 0);
        }
        // The interface is added before the page loads; an injected object is visible only to
        // pages loaded after it is added.
        pageView.addJavascriptInterface(this, "sleepPage");
        pageView.loadUrl(indexUrl);
    }

    @JavascriptInterface
    public void back(String tag) {
        if (TextUtils.equals(tag, "back")) {
            finish();
        }
    }

    @JavascriptInterface
    public void toDeviceActivity(String tag) {
        if (TextUtils.equals(tag, "toDevice")) {
            Intent intent = new Intent(this, DeviceActivity.class);
            // Opens the device list with a fixed typeId extra.
            intent.putExtra("typeId", "10005");
            startActivity(intent);
        }
    }

    /** The device this screen was opened for: a Bluetooth measurement, or the last 7 days from the server. */
    @JavascriptInterface
    public void getApiData(String tag) {
        // All three identifiers must already be set. A page that calls this before a device is
        // known gets no data and no callback.
        if (TextUtils.equals(tag, "apiData") && deviceId != null && deviceSn != null && deviceNo != null) {
            // The window starts 604,800,000 ms (7 days) before now.
            load(System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000);
        }
    }

    /** {deviceLinkType, deviceId, deviceSn, deviceNo} of a device picked in the page; the last 24 hours. */
    @JavascriptInterface
    public void getApiDataByDevice(String deviceJson) {
        try {
            JSONObject json = new JSONObject(deviceJson);
            String type = json.optString("deviceLinkType");
            // A blank or missing deviceLinkType gives 0, and " 1 " gives 1. Text that is not a
            // number is caught below.
            linkType = type.trim().length() > 0 ? Integer.parseInt(type.trim()) : 0;
            // getString throws for a missing key, so a device entry without deviceId, deviceSn or
            // deviceNo is logged and nothing is loaded.
            deviceId = json.getString("deviceId");
            deviceSn = json.getString("deviceSn");
            deviceNo = json.getString("deviceNo");
        } catch (JSONException | NumberFormatException e) {
            Log.e("SleepActivity", "getApiDataByDevice: " + e);
            return;
        }
        // The window here is 86,400,000 ms (24 hours), shorter than the one getApiData uses.
        load(System.currentTimeMillis() - 24L * 60 * 60 * 1000);
    }

    private void load(long start) {
        // A link type of 1 connects over Bluetooth and ignores start. Any other value queries the
        // server from start up to now.
        if (linkType == 1) {
            // A fixed user profile goes with the connection request.
            HashMap<String, Object> userInfo = new HashMap<>();
            userInfo.put("sex", 0);
            userInfo.put("birthday", "1995-01-01");
            userInfo.put("height", 171);
            userInfo.put("weight", 61);
            MiaoApplication.getMiaoHealthManager().fetchBLEConnect(deviceId, deviceSn, deviceNo, userInfo, new MiaoConnectBleListener() {
                @Override
                public void onBleStatusChange(int i, String s) {
                    // Status texts are forwarded to the page as they come in; device messages and
                    // data errors are only logged.
                    handler.obtainMessage(statusWhat, s).sendToTarget();
                }

                @Override
                public void onBleDeviceMsg(int i, String s) {
                    Log.e("onBleDeviceMsg", s);
                }

                @Override
                public <T extends DataBean> void onBleDataResponse(DataTypeEnum type, T bean) {
                    // Only sleep readings are forwarded, and other data types from the same
                    // connection are dropped.
                    if (type == DataTypeEnum.DATA_SLEEP) {
                        handler.obtainMessage(readingWhat, bean).sendToTarget();
                    }
                }

                @Override
                public void onBleDataErr() {
                    Log.e("onBleDataErr", "sleep");
                }
            });
        } else {
            MiaoApplication.getMiaoHealthManager().fetchApiDeviceData(deviceSn, deviceNo, start, System.currentTimeMillis(),
                    DataTypeEnum.DATA_SLEEP, new MiaoQueryApiDataListener() {
                        @Override
                        public <T extends DataBean> void onApiDataResponse(DataTypeEnum type, ArrayList<T> list) {
                            if (type == DataTypeEnum.DATA_SLEEP) {
                                // The list is copied into an ArrayList<DataBean> so the Handler
                                // can read it back with a single cast whatever T was.
                                handler.obtainMessage(listWhat, new ArrayList<DataBean>(list)).sendToTarget();
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            Log.e("SleepActivity", "onError " + s);
                            // On an error the page still gets getAPIData, called with an empty
                            // array "[]".
                            handler.obtainMessage(listWhat, new ArrayList<DataBean>()).sendToTarget();
                        }
                    });
        }
    }

    /** One sleep record with the device fields, as the page reads it. */
    private JSONObject toJson(DataBean bean) throws JSONException {
        // Gson gives the record's own fields, and the device fields are added alongside them.
        JSONObject json = new JSONObject(new Gson().toJson(bean));
        // On Android, JSONObject.put with a null value removes the key. deviceName is set only
        // through the intent path, so records loaded after getApiDataByDevice have no data_source.
        json.put("data_source", deviceName);
        json.put("device_sn", deviceSn);
        json.put("device_no", deviceNo);
        json.put("device_id", deviceId);
        return json;
    }

    /**
     * The SDK callbacks may not run on the main thread, while pageView.loadUrl must. All three
     * cases therefore go through this main-looper Handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case readingWhat:
                        // JSONObject.quote turns the JSON text into a quoted JavaScript string
                        // literal, so the page receives a string to parse, not an object.
                        pageView.loadUrl("javascript:getAPIData(" + JSONObject.quote(toJson((DataBean) msg.obj).toString()) + ")");
                        break;
                    case statusWhat:
                        pageView.loadUrl("javascript:getBleStatus(" + JSONObject.quote(String.valueOf(msg.obj)) + ")");
                        break;
                    case listWhat:
                        JSONArray array = new JSONArray();
                        // The unchecked cast relies on every listWhat message carrying the
                        // List<DataBean> built in load.
                        for (DataBean bean : (List<DataBean>) msg.obj) {
                            array.put(toJson(bean));
                        }
                        pageView.loadUrl("javascript:getAPIData(" + JSONObject.quote(array.toString()) + ")");
                        break;
                }
            } catch (JSONException e) {
                // One record that fails to convert drops the whole message, and the page gets no
                // call for it.
                Log.e("SleepActivity", e.toString());
            }
        }
    };
}
