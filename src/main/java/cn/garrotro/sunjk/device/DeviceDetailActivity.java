/*
 * Shows one device's title and instruction image, then binds that device to the logged-in user by
 * one of three routes chosen by the link_type extra: a Bluetooth scan (1), a QR-code scan followed
 * by a device check (2), or a web page that reports back through onActivityResult (3).
 * Health-manager callbacks never touch views themselves; they post Message codes to a main-looper
 * Handler, which updates the progress dialog or opens the success or failure screen. Intent extras
 * and the device number returned by a successful bind are kept in fields. Those fields later build
 * the signed server request and the extras for the next screens. setupDialog must run before the
 * handler uses waveView, messageView or iconView, because those fields are assigned only there.
 */
package cn.garrotro.sunjk.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.activity.LoginActivity;
import cn.garrotro.sunjk.activity.WebviewActivity;
import cn.garrotro.sunjk.Md5Signer;
import cn.garrotro.sunjk.bean.DeviceEntry;
import cn.garrotro.sunjk.support.BindDialog;
import cn.garrotro.sunjk.support.PrefUtils;
import cn.garrotro.sunjk.view.DiffuseView;
import cn.garrotro.sunjk.zbar.ActivityScanerCode;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoBindListener;
import cn.jalvovio.lib.listeners.MiaoCheckBindListener;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;
import cn.jalvovio.lib.listeners.MiaoScanBleListener;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xutils.x;
import org.xutils.http.RequestParams;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDetailActivity extends AppCompatActivity {

    private ImageView backButton;
    private TextView titleView;
    private Button bindButton;
    private String deviceName;
    private String descUrl;
    /**
     * Selects the bind route: 1 Bluetooth, 2 QR code, 3 web page. It defaults to 0 when the extra
     * is absent, and 0 matches no branch in the bind button handler, so a click then only
     * registers the user.
     */
    private int linkType;
    private String deviceSn;
    private ImageView bindDesImage;
    /**
     * Filled from the QR scanner result and passed as device_no to the failure screen; it stays
     * null on the Bluetooth and web routes.
     */
    private String scannedNo;
    private TextView messageView;
    private ImageView iconView;
    private DiffuseView waveView;
    private ListView deviceListView;
    final int unitValue = 1;
    /**
     * Replaced by a new instance each time setupDialog runs, so buttons set on an earlier dialog
     * do not carry over.
     */
    private BindDialog bindDialog;
    private String userId;
    private Context appContext;
    private String deviceId;
    private String deviceInfo;
    private String deviceLogo;
    /**
     * Set by onBindDeviceSuccess. It stays null until a health-manager bind succeeds, and the
     * server request and success screen read it after that.
     */
    private String deviceNo;
    private String deviceInfoExtra;
    private final int REQUEST_SCAN = 1001;
    /**
     * Message codes handled by the handler below; the bind-success message carries the link type
     * in obj rather than a result.
     */
    private final int MSG_ERROR = 1000;
    private final int MSG_ALREADY_BOUND = 1002;
    private final int MSG_SCAN_RESULT = 1003;
    private final int MSG_BIND_SUCCESS = 1004;
    private final int MSG_BIND_ERROR = 1005;
    private final int MSG_BOUND_BY_OTHER = 1006;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_detail);

        appContext = getApplicationContext();

        // Extras must be read before showDeviceInfo, which uses deviceName and descUrl.
        readIntentExtras();

        // Views are looked up before showDeviceInfo and bindListeners, both of which dereference
        // them.
        findViews();
        showDeviceInfo();
        bindListeners();
    }

    /**
     * Inflates a fresh search layout into a new BindDialog and hides all four content views. The
     * wave animation is started while still hidden, and each caller then makes the part it needs
     * visible.
     */
    private void setupDialog() {
        bindDialog = new BindDialog(this);
        View customizeView = LayoutInflater.from(appContext).inflate(R.layout.search_blutooth, null);

        deviceListView = (ListView) customizeView
                .findViewById(R.id.bluetooth_listView);
        deviceListView.setVisibility(View.GONE);
        messageView = (TextView) customizeView
                .findViewById(R.id.dialog_message);
        messageView.setVisibility(View.GONE);
        iconView = (ImageView) customizeView
                .findViewById(R.id.dialog_icon);
        iconView.setVisibility(View.GONE);
        waveView = (DiffuseView) customizeView
                .findViewById(R.id.circleWaveView);
        waveView.start();
        waveView.setVisibility(View.GONE);

        bindDialog.setContentView(customizeView);
    }

    /**
     * Tied to the main looper so results from health-manager callbacks, whatever thread delivers
     * them, are applied to views on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // obj holds the error text from checkDevice or from a non-Bluetooth bind error.
                // The failure screen gets scannedNo as the device number.
                case MSG_ERROR:
                    String tip = (String) msg.obj;
                    Toast.makeText(appContext, tip, Toast.LENGTH_SHORT).show();
                    Log.e("www","wwwwwwgoto GetListWhat == -1");
                    Intent bindFailIntent = new Intent(
                            DeviceDetailActivity.this, BindFailActivity.class);
                    bindFailIntent.putExtra("device_title", deviceName);
                    bindFailIntent.putExtra("device_no", scannedNo);
                    bindFailIntent.putExtra("device_sn", deviceSn);
                    bindFailIntent.putExtra("link_type", linkType);
                    bindFailIntent.putExtra("device_id", deviceId);
                    bindFailIntent.putExtra("info1",deviceInfoExtra);
                    startActivity(bindFailIntent);
                    break;

                // Sent when checkDevice reports result 3; it only shows a toast and leaves the
                // user on this screen.
                case MSG_ALREADY_BOUND:
                    Toast.makeText(appContext, "该设备已经绑定，请解绑之后重新绑定", Toast.LENGTH_SHORT).show();
                    break;

                // Sent when checkDevice reports result 2; it opens the failure screen with the
                // same extras as the error case.
                case MSG_BOUND_BY_OTHER:
                    Toast.makeText(appContext, "该设备已经被别人绑定，请先解绑！", Toast.LENGTH_SHORT).show();
                    Log.e("www","wwwwwwgoto BindByOthers == -1");
                    Intent intent = new Intent(
                            DeviceDetailActivity.this, BindFailActivity.class);
                    intent.putExtra("device_title", deviceName);
                    intent.putExtra("device_no", scannedNo);
                    intent.putExtra("device_sn", deviceSn);
                    intent.putExtra("link_type", linkType);
                    intent.putExtra("device_id", deviceId);
                    intent.putExtra("info1",deviceInfoExtra);
                    Log.e("==scanResult==", scannedNo);
                    startActivity(intent);
                    break;

                case MSG_SCAN_RESULT:
                    // obj is the list from scanBLEDevice; each map is read by its "name" and "mac"
                    // keys.
                    final ArrayList<HashMap<String, String>> entries = ( ArrayList<HashMap<String,String>>) msg.obj;

                    Log.e("===8888===", "" + entries.size());

                    // Declared final so the item click listener can index into it. List positions
                    // match adapter rows because the adapter is given this same list.
                    final ArrayList<DeviceEntry> arrayList = new ArrayList<>();
                    if (entries.size() > 0) {
                        for (int i = 0; i < entries.size(); i++) {
                            HashMap<String, String> map = entries.get(i);
                            String name = map.get("name");
                            Log.e("name", "" + name);
                            String mac = map.get("mac");
                            Log.e("mac", "" + mac);
                            DeviceEntry e = new DeviceEntry();
                            e.setName(name);
                            e.setMac(mac);
                            arrayList.add(e);
                        }

                        waveView.setVisibility(View.GONE);
                        deviceListView.setVisibility(View.VISIBLE);

                        BluetoothDeviceAdapter bluetoothDeviceAdapter = new BluetoothDeviceAdapter(DeviceDetailActivity.this);
                        deviceListView.setAdapter(bluetoothDeviceAdapter);
                        bluetoothDeviceAdapter.setDevices(arrayList);

                        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                bindDialog.dismiss();
                                // The MAC address is passed to bindDevice3 as the device number.
                                // linkType is 1 here, so bindDevice3 builds another dialog to show
                                // bind progress.
                                String macAddress = arrayList.get(position).getMac();
                                bindDevice3(deviceSn, macAddress, linkType);
                            }
                        });
                        bindDialog.setCenterButton("取消绑定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                bindDialog.dismiss();
                            }
                        });
                    } else {
                        // An empty scan result switches the dialog to the failure state; "重新连接"
                        // dismisses it and runs a whole new scan with a new dialog.
                        Toast.makeText(getApplicationContext(),"未扫描到设备",Toast.LENGTH_SHORT).show();

                        waveView.setVisibility(View.GONE);
                        messageView.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.VISIBLE);
                        messageView.setText("搜索失败");
                        iconView.setImageResource(R.drawable.ic_shibai);
                        bindDialog.setLeftButton("取消绑定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                bindDialog.dismiss();
                            }
                        });
                        bindDialog.setRightButton("重新连接", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                bindDialog.dismiss();
                                startBleScan();
                            }
                        });
                    }


                    break;

                case MSG_BIND_SUCCESS:
                    // The value is the linkType that bindDevice3 put in obj. With 1, the Bluetooth
                    // path shows success inside the dialog and posts the bind to the server from
                    // here. Any other value goes to sendBindRequest, which opens the success
                    // screen itself.
                    int result = (int) msg.obj;
                    if (result == 1) {

                        waveView.setVisibility(View.GONE);
                        messageView.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.VISIBLE);

                        iconView.setImageResource(R.drawable.ic_success);
                        messageView.setTextColor(Color.parseColor("#669900"));
                        messageView.setText("绑定成功");

                        bindDialog.setTitle(deviceName);
                        // On the Bluetooth path the success screen opens only when "完成" is tapped,
                        // and this activity finishes at that point.
                        bindDialog.setCenterButton("完成", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                bindDialog.dismiss();
                                Intent intent = new Intent(DeviceDetailActivity.this, BindSuccessActivity.class);
                                intent.putExtra("device_title", deviceName);
                                intent.putExtra("device_sn", deviceSn);
                                intent.putExtra("device_no", deviceNo);
                                intent.putExtra("device_id", deviceId);
                                intent.putExtra("link_type", linkType);
                                intent.putExtra("device_logo", deviceLogo);
                                intent.putExtra("info", deviceInfo);
                                intent.putExtra("info1", deviceInfoExtra);
                                startActivity(intent);
                                finish();
                            }
                        });
                        // The signature is computed over the same eight fields, in insertion order
                        // kept by LinkedHashMap, plus the timestamp. The body repeats those fields
                        // and adds timestamp_tag and sign_tag.
                        String timestamp = System.currentTimeMillis() + "";
                        LinkedHashMap<String, String> params = new LinkedHashMap<>(); // 请求参数
                        params.put("userId",userId);
                        params.put("deviceId",deviceId);
                        params.put("deviceSn",deviceSn);
                        params.put("deviceNo",deviceNo);
                        params.put("deviceTitle",deviceName);
                        params.put("deviceImg",deviceLogo);
                        params.put("deviceType",deviceInfoExtra);
                        params.put("description","");
                        Md5Signer signer = new Md5Signer();    // 签名
                        String sign_tag = signer.signParams(params, timestamp);
                        RequestParams request = new RequestParams(bindUrl);
                        request.addBodyParameter("userId",userId);
                        request.addBodyParameter("deviceId",deviceId);
                        request.addBodyParameter("deviceSn",deviceSn);
                        request.addBodyParameter("deviceNo",deviceNo);
                        request.addBodyParameter("deviceTitle",deviceName);
                        request.addBodyParameter("deviceImg",deviceLogo);
                        request.addBodyParameter("deviceType",deviceInfoExtra);
                        request.addBodyParameter("description","");
                        request.addBodyParameter("timestamp_tag",timestamp);
                        request.addBodyParameter("sign_tag",sign_tag);
                        x.http().post(request, new org.xutils.common.Callback.CommonCallback<String>() {
                            @Override
                            public void onFinished() {
                            }

                            @Override
                            public void onCancelled(org.xutils.common.Callback.CancelledException cancelled) {
                            }

                            @Override
                            public void onSuccess(String response) {
                                Log.e("==onSuccess==11",response);
                                JSONObject job = null;
                                try {
                                    job = new JSONObject(response);
                                    String success = job.optString("success");
                                    String message = job.optString("message");
                                    Log.e("==message==",message);
                                    // A "success" of "0" counts as success and shows nothing,
                                    // because the dialog already reads 绑定成功; any other value shows
                                    // the server's message as a toast.
                                    if(!success.equals("0")){
                                        Toast.makeText(DeviceDetailActivity.this.appContext, message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable throwable, boolean b) {
                                Log.e("==onError==11",throwable.toString());
                                Toast.makeText(DeviceDetailActivity.this.appContext, "绑定失败", Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {
                        sendBindRequest();
                    }
                    break;

                // Bluetooth-only bind failure. The text from the health manager goes into the
                // dialog, with the same cancel and retry buttons as an empty scan.
                case MSG_BIND_ERROR:
                    String errorMsg = (String) msg.obj;
                    waveView.setVisibility(View.GONE);
                    messageView.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.VISIBLE);
                    messageView.setText(errorMsg);
                    iconView.setImageResource(R.drawable.ic_shibai);
                    bindDialog.setLeftButton("取消绑定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bindDialog.dismiss();
                        }
                    });
                    bindDialog.setRightButton("重新连接", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bindDialog.dismiss();
                            startBleScan();
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * A missing string extra leaves its field null; link_type falls back to 0.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        deviceName = intent.getStringExtra("device_name");
        descUrl = intent.getStringExtra("des_url");
        linkType = intent.getIntExtra("link_type", 0);
        deviceSn = intent.getStringExtra("device_sn");
        // The extra key is spelled "devcieId", so senders must use that exact key.
        deviceId = intent.getStringExtra("devcieId");
        deviceInfo = intent.getStringExtra("info");
        deviceInfoExtra = intent.getStringExtra("info1");
        deviceLogo = intent.getStringExtra("deviceLogo");
        Log.e("wwww","device_logo:"+deviceLogo);
    }

    /**
     * 注册或登陆用户ID
     */
    private void registerUser(String userId) {
        // Registration is asynchronous, and the scan or scanner launch that follows in the click
        // handler does not wait for this callback.
        MiaoApplication.getMiaoHealthManager().registerUserIdentity(userId, new MiaoRegisterListener() {
            @Override
            public void onSuccess() {
                Log.e("register", "用户注册成功");
            }

            @Override
            public void onError(int errorCode, String error) {
            }
        });
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 * 判断是否登录
                 */
                boolean loginFlag = PrefUtils.getBoolean(appContext, "loginFlag", false);
                // When not logged in, the user is sent to login with tag "1"; no bind starts, and
                // the button must be tapped again afterwards.
                if (!loginFlag) {
                    Intent i = new Intent(DeviceDetailActivity.this, LoginActivity.class);
                    i.putExtra("tag", "1");
                    startActivity(i);
                } else {

                    /**
                     * 注册用户
                     */
                    userId = PrefUtils.getString(DeviceDetailActivity.this.appContext, "userId");

                    registerUser(userId);

                    /**
                     * 根据不同的设备类型进行扫描绑定操作
                     */
                    if (linkType == 1) {
                        // 蓝牙设备
                        startBleScan();

                    } else if (linkType == 2) {
                        // 二维码

                        /**
                         * 扫描二维码
                         */
                        Intent intent = new Intent();
                        intent.setClass(DeviceDetailActivity.this, ActivityScanerCode.class);
                        // The result comes back to onActivityResult under REQUEST_SCAN.
                        startActivityForResult(intent, REQUEST_SCAN);
                    } else if (linkType == 3) {
                        // webview
                        Intent i = new Intent(DeviceDetailActivity.this, WebviewActivity.class);
                        i.putExtra("device_sn", deviceSn);
                        // Request code 1 is the one onActivityResult matches for the web-page
                        // route.
                        startActivityForResult(i, 1);
                    }
                }

            }
        });
    }

    /**
     * 蓝牙扫描
     */
    private void startBleScan(){
        // Every scan starts on a new dialog in its searching state: wave visible, message and icon
        // hidden.
        setupDialog();

        waveView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        bindDialog.setTitle(deviceName);
        bindDialog.setCenterButton("取消绑定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindDialog.dismiss();
            }
        });

        // The listener's device list is posted to the handler as MSG_SCAN_RESULT instead of being
        // shown here.
        MiaoApplication.getMiaoHealthManager().scanBLEDevice(deviceId, deviceSn, 10000L, new MiaoScanBleListener() {
            @Override
            public void onScanbleResponse(ArrayList<HashMap<String, String>> arrayList) {
                Log.e("arrayList.size", "" + arrayList.size());
                Message msg = Message.obtain();
                msg.what = MSG_SCAN_RESULT;
                msg.obj = arrayList;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 回显设备信息
     */
    private void showDeviceInfo() {

        titleView.setText(deviceName);
        // Glide loads the instruction image from descUrl asynchronously into bindDesImage.
        Glide.with(getApplicationContext()).load(descUrl).into(bindDesImage);
    }

    private void findViews() {

        backButton = (ImageView) findViewById(R.id.imgView_back);

        titleView = (TextView) findViewById(R.id.device_title);
        bindButton = (Button) findViewById(R.id.goBind);

        bindDesImage = (ImageView) findViewById(R.id.bind_des);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /**
         * 二维码绑定
         */
        if (requestCode == REQUEST_SCAN && resultCode == 1002) {
            scannedNo = data.getStringExtra("scanResult");
            //获取解码内容，同样再onActivityResult方法中
            checkAndBind(deviceSn, scannedNo,linkType);
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            /**
             * webview绑定
             */
            final String device_no = data.getStringExtra("device_no");
            // The web page reports 1 for success, -1 for failure and 2 for a page error; the
            // default 0 or any other value does nothing.
            final int result = data.getIntExtra("result", 0);
            if (result == 1) {
                Intent intent = new Intent(DeviceDetailActivity.this, BindSuccessActivity.class);
                intent.putExtra("device_title", deviceName);
                intent.putExtra("device_sn", deviceSn);
                // Unlike the other routes, the device number here comes from the web page result,
                // not from the deviceNo field.
                intent.putExtra("device_no", device_no);
                intent.putExtra("device_id", deviceId);
                intent.putExtra("link_type", linkType);
                intent.putExtra("info", deviceInfo);
                intent.putExtra("info1", deviceInfoExtra);
                intent.putExtra("device_logo", deviceLogo);
                startActivity(intent);

            } else if (result == -1) {
                Log.e("www","wwwwwwgoto BindFailresult == -1");
                Intent intent = new Intent(DeviceDetailActivity.this, BindFailActivity.class);
                intent.putExtra("device_title", deviceName);
                intent.putExtra("device_no", device_no);
                intent.putExtra("device_sn", deviceSn);
                intent.putExtra("link_type", linkType);
                intent.putExtra("device_id", deviceId);
                intent.putExtra("info1", deviceInfoExtra);
                startActivity(intent);
            } else if (result == 2) {
                Toast.makeText(appContext, "页面出错", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 先检查设备, 然后绑定
     */
    private void checkAndBind(final String deviceSn, final String deviceNo, final int linkType) {
        Log.e("www", "device_sn:" + deviceSn);
        Log.e("www", "device_no" + deviceNo);
        // Asks the health manager whether this serial and number are already bound, and branches
        // on the answer before any bind is attempted.
        MiaoApplication.getMiaoHealthManager().checkDevice(deviceSn, deviceNo, new MiaoCheckBindListener() {

            @Override
            public void onCheckBindRespone(int result) {
                switch (result) {
                    case 1:
                        /**
                         * 1 unBinded
                         * 设备未被绑定
                         */
                        bindDevice3(deviceSn, deviceNo,linkType);
                        Log.e("DeviceDetailActivity", "checkDevice:设备未被绑定");
                        break;

                    case 2:
                        /**
                         * 2.已被别人绑定
                          */
                        Log.e("DeviceDetailActivity", "checkDevice:设备已被其他人绑定");
                        handler.sendEmptyMessage(MSG_BOUND_BY_OTHER);
                        break;

                    case 3:
                        /**
                         * 3.已绑定本人
                         */
                        Message msg = Message.obtain();
                        msg.what = MSG_ALREADY_BOUND;
                        handler.sendMessage(msg);
                        Log.e("DeviceDetailActivity", "checkDevice:设备已被自己绑定");
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Check failures are posted as MSG_ERROR, which ends on the failure screen.
                Log.e("DeviceDetailActivity", "checkDevice:" + errorMsg);
                Message msg = Message.obtain();
                msg.what = MSG_ERROR;
                msg.obj = errorMsg;
                handler.sendMessage(msg);
            }
        });

    }

    /**
     * 向服务器发送设备绑定请求
     */
    private String bindUrl = "https://api.example/sunhealthy-api/device/bindNewDevice";
    /**
     * Sends the same signed POST as the Bluetooth success branch. Here a "success" of "0" opens
     * the success screen, a JSON parse failure shows 绑定失败, and this activity stays open.
     */
    private void sendBindRequest() {
        RequestParams request = new RequestParams(bindUrl);
        String timestamp = System.currentTimeMillis() + "";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("userId",userId);
        params.put("deviceId",deviceId);
        params.put("deviceSn",deviceSn);
        params.put("deviceNo",deviceNo);
        params.put("deviceTitle",deviceName);
        params.put("deviceImg",deviceLogo);
        params.put("deviceType",deviceInfoExtra);
        params.put("description","");

        request.addBodyParameter("userId",userId);
        request.addBodyParameter("deviceId",deviceId);
        request.addBodyParameter("deviceSn",deviceSn);
        request.addBodyParameter("deviceNo",deviceNo);
        request.addBodyParameter("deviceTitle",deviceName);
        request.addBodyParameter("deviceImg",deviceLogo);
        request.addBodyParameter("deviceType",deviceInfoExtra);
        request.addBodyParameter("description","");
        request.addBodyParameter("timestamp_tag",timestamp);
        request.addBodyParameter("sign_tag",new Md5Signer().signParams(params, timestamp));
        x.http().post(request, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cancelled) {
            }

            @Override
            public void onSuccess(String s) {

                Log.e("==onSuccess==11",s);
                JSONObject job = null;
                try {
                    job = new JSONObject(s);
                    String success = job.optString("success");
                    String message = job.optString("message");
                    Log.e("==message==",message);
                    if(success.equals("0")){
                        Intent intent = new Intent(DeviceDetailActivity.this, BindSuccessActivity.class);
                        intent.putExtra("device_title", deviceName);
                        intent.putExtra("device_sn", deviceSn);
                        intent.putExtra("device_no", deviceNo);
                        intent.putExtra("device_id", deviceId);
                        intent.putExtra("link_type", linkType);
                        intent.putExtra("info", deviceInfo);
                        intent.putExtra("info1", deviceInfoExtra);
                        intent.putExtra("device_logo", deviceLogo);
                        startActivity(intent);
                    }else {
                        Toast.makeText(DeviceDetailActivity.this.appContext, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(DeviceDetailActivity.this.appContext, "绑定失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("==onError==11",throwable.toString());
                Toast.makeText(DeviceDetailActivity.this.appContext, "绑定失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 绑定设备
     */
    private void bindDevice3(final String deviceSn, final String deviceNo, final int linkType) {
        // Only the Bluetooth route shows a progress dialog, so a fresh one is built only when
        // linkType is 1.
        if (linkType == 1) {
            setupDialog();
            waveView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            bindDialog.setCenterButton("取消绑定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bindDialog.dismiss();
                }
            });
        }
        // The bind outcome never touches views directly; both callbacks post a message to the
        // handler.
        MiaoApplication.getMiaoHealthManager().bindDevice(deviceSn, deviceNo, new MiaoBindListener() {
            @Override
            public void onBindDeviceSuccess(String deviceNo) {
                Log.e("===bindDevice===", "www绑定成功：" + deviceNo);
                // The parameter shadows the field, so the field is written through
                // DeviceDetailActivity.this; later server requests and screens read this value.
                DeviceDetailActivity.this.deviceNo = deviceNo;

                Message msg = Message.obtain();

                msg.what = MSG_BIND_SUCCESS; //success
                // The handler branches on this link type to choose between the dialog path and
                // sendBindRequest.
                msg.obj = linkType;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e("===bindDevice===", "绑定失败：" + errorMsg);
                Message msg = Message.obtain();
                // Only the Bluetooth path has the dialog that MSG_BIND_ERROR shows; the others go to the failure screen.
                msg.what = linkType == 1 ? MSG_BIND_ERROR : MSG_ERROR;
                msg.obj = errorMsg;
                handler.sendMessage(msg);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The analytics agent's resume and pause calls are paired across onResume and onPause for
        // this activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
