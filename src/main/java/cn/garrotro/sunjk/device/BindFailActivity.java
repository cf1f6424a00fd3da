/*
 * Lets the user retry binding a device after a failed attempt, using the connection method passed
 * in the starting intent: Bluetooth scan, code scan or a web page. Each route yields a device
 * number, either from the SDK's bind callback or from the web page's result. That number is stored
 * in deviceNo, and postBindRequest then posts it with the device's extras and a signature to the
 * bind endpoint. A scanned code is first checked by checkDeviceBind, and its outcomes reach the
 * main thread through the handler field as toasts or as a restart of this screen. When the server
 * accepts the bind, this screen is replaced by BindSuccessActivity with the same extras.
 */
package cn.garrotro.sunjk.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.activity.WebviewActivity;
import cn.garrotro.sunjk.Md5Signer;
import cn.garrotro.sunjk.support.ArrayJoiner;
import cn.garrotro.sunjk.support.PrefUtils;
import cn.garrotro.sunjk.zbar.ActivityScanerCode;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoBindListener;
import cn.jalvovio.lib.listeners.MiaoCheckBindListener;
import cn.jalvovio.lib.listeners.MiaoScanBleListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述：绑定设备失败
 */
public class BindFailActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backImage;
    private Button bindAgainButton;
    private String deviceType;
    private String deviceTitle, deviceSn, deviceNo;
    private String userId;
    private TextView titleView;
    private Context appContext;
    private String deviceId;
    /**
     * Kept after a scan so that the handler's error branch can hand it to the restarted screen as
     * device_no.
     */
    private String scanResult;
    /**
     * Request code for the web page; the scanner uses scanRequestCode, so onActivityResult can
     * tell the two results apart.
     */
    final int webRequestCode = 1;
    private final int scanRequestCode = 1001;
    private final int errorWhat = 1000;
    /**
     * Serves two purposes: the handler's message code for a device the user already bound, and the
     * result code onActivityResult requires from the scanner before it reads scanResult.
     */
    private final int alreadyBoundWhat = 1002;
    private final int boundByOtherWhat = 1003;
    private String bindUrl = "https://health.example/health-api/device/bindNewDevice";
    private int linkType;//连接方式：1:蓝牙2：二维码3：网页

    /**
     * Order matters: the intent extras must be read before initViews shows the title, and the
     * views must be found before bindClickListeners attaches to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_fail);

        appContext = getApplicationContext();
        initIntentData();
        initViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        backImage.setOnClickListener(this);
        bindAgainButton.setOnClickListener(this);
    }

    private void initIntentData() {
        deviceTitle = getIntent().getStringExtra("device_title");
        deviceSn = getIntent().getStringExtra("device_sn");
        deviceNo = getIntent().getStringExtra("device_no");
        // A missing link_type defaults to 0, which matches none of the retry routes in onClick, so
        // the retry button then does nothing.
        linkType = getIntent().getIntExtra("link_type", 0);
        deviceId = getIntent().getStringExtra("device_id");
        deviceType = getIntent().getStringExtra("info1");
    }

    private void initViews() {
        bindAgainButton = (Button) findViewById(R.id.btn_bindAgain);
        backImage = (ImageView) findViewById(R.id.imgView_back);
        titleView = (TextView) findViewById(R.id.device_title);
        titleView.setText(deviceTitle);

        // Read once here; every bind post from this screen sends this userId.
        userId = PrefUtils.getString(appContext, "userId");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgView_back:
                finish();
                break;
            case R.id.btn_bindAgain:
                // link_type picks the retry route: 1 scans for Bluetooth devices, 2 opens the code
                // scanner and 3 opens the web page; any other value ignores the tap.
                if (linkType == 1) {
                    Toast.makeText(appContext, "开始搜索蓝牙设备...", Toast.LENGTH_SHORT).show();
                    scanBleDevices(deviceId, deviceSn);
                } else if (linkType ==2) {
                    Intent intent = new Intent();
                    intent.setClass(BindFailActivity.this, ActivityScanerCode.class);
                    startActivityForResult(intent, scanRequestCode);
                } else if (linkType == 3) {
                    Intent mIntent = new Intent(BindFailActivity.this, WebviewActivity.class);
                    mIntent.putExtra("device_sn", deviceSn);
                    // The result for this request comes back under webRequestCode.
                    startActivityForResult(mIntent, webRequestCode);
                }
                break;
        }

    }

    /**
     * 扫描蓝牙设备
     *
     * @param deviceId 设备ID
     * @param deviceSn 设备序列号
     */
    private void scanBleDevices(String deviceId, String deviceSn) {
        MiaoApplication.getMiaoHealthManager().scanBLEDevice(deviceId, deviceSn, 10000L, new MiaoScanBleListener() {
            //scan ble device reponse
            @Override
            public void onScanbleResponse(final ArrayList<HashMap<String, String>> bleDeviceList) {
                if (bleDeviceList.size() != 0) {
                    // names[i] and bleDeviceList entry i describe the same device, so the dialog's
                    // which index later selects that device's MAC from the list.
                    final String[] names = new String[bleDeviceList.size()];
                    for (int i = 0; i < bleDeviceList.size(); i++) {
                        HashMap<String, String> deviceMap = bleDeviceList.get(i);
                        String deviceName = deviceMap.get("name");//设备蓝牙名称
                        String deviceBluetoothMac = deviceMap.get("mac");//设备Mac地址
                        // Each row reads as the Bluetooth name, two spaces, then the MAC, so
                        // devices with equal names can still be told apart.
                        names[i] = deviceName + "  " + deviceBluetoothMac;
                    }
                    // The picked device is bound with its MAC as the device number, as on the detail screen.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is built inside runOnUiThread because it must be shown
                            // from the main thread; the negative button only closes it.
                            new AlertDialog.Builder(BindFailActivity.this).setTitle(deviceTitle)
                                    .setItems(names, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            bindDevice2(deviceSn, bleDeviceList.get(which).get("mac"));
                                        }
                                    }).setNegativeButton("取消绑定", null).show();
                        }
                    });
                } else {
                    // Nothing is retried when no device is found; the user can tap the retry
                    // button to scan again.
                    Toast.makeText(getApplicationContext(), "未扫描到设备", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 扫码返回后验证设备绑定状态
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A scanner result with result code 1002 or the web page's RESULT_OK continues; cancels are ignored.
        if (requestCode == scanRequestCode && resultCode == alreadyBoundWhat) {
            scanResult = data.getStringExtra("scanResult");
            // The serial from the starting intent and the scanned code together identify the
            // device for the bind check.
            checkDeviceBind(deviceSn, scanResult);
        } else if (requestCode == webRequestCode && resultCode == RESULT_OK) {
            // The vendor page bound the device: record it on the server, or say it failed.
            if (data.getIntExtra("result", 0) == 1) {
                // deviceNo must be set before postBindRequest runs, because that method reads the
                // field rather than taking arguments.
                deviceNo = data.getStringExtra("device_no");
                postBindRequest();
            } else {
                Toast.makeText(appContext, "绑定失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*绑定设备*/
    //查看是否被自己或者别人已经绑定了
    private void checkDeviceBind(final String Sn, final String No) {
        // The check result arrives in a listener. Every outcome except the unbound case goes
        // through the handler to reach the UI, while the unbound case starts the bind at once with
        // the scanned code as the device number.
        MiaoApplication.getMiaoHealthManager().checkDevice(Sn, No, new MiaoCheckBindListener() {
            @Override
            public void onCheckBindRespone(int result) {
                switch (result) {
                    case 1://设备未被绑定
                        bindDevice2(Sn, No);
                        Log.e("DeviceDetailActivity", "checkDevice:设备未被绑定");
                        break;
                    case 2://设备已被别人绑定
                        Message otherMessage = Message.obtain();
                        otherMessage.what = boundByOtherWhat;
                        otherMessage.obj = "设备已被其他人绑定";
                        handler.sendMessage(otherMessage);
                        Log.e("DeviceDetailActivity", "checkDevice:设备已被其他人绑定");
                        break;
                    case 3://设备已被自己绑定
                        Message selfMessage = Message.obtain();
                        selfMessage.what = alreadyBoundWhat;
                        handler.sendMessage(selfMessage);
                        Log.e("DeviceDetailActivity", "checkDevice:设备已被自己绑定");
                        break;
                    // Result codes other than 1, 2 and 3 are dropped without any feedback.
                    default:
                        break;
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                Log.e("DeviceDetailActivity", "checkDevice:" + msg);
                // The SDK's error text travels in obj and becomes the toast in the handler's error
                // branch.
                Message errorMessage = Message.obtain();
                errorMessage.what = errorWhat;
                errorMessage.obj = msg;
                handler.sendMessage(errorMessage);
            }
        });
    }


    //绑定设备
    private void bindDevice2(final String deviceSn, final String deviceBluetoothMac) {
        // On success the SDK returns the device number, which replaces deviceNo before the bind is
        // posted to the server.
        MiaoApplication.getMiaoHealthManager().bindDevice(deviceSn, deviceBluetoothMac, new MiaoBindListener() {
            @Override
            public void onBindDeviceSuccess(String str) {
                Log.e("===bindDevice===", "绑定成功：" + str);
                deviceNo = str;
                postBindRequest();
            }

            @Override
            public void onError(int code, String msg) {
                // A failed bind is logged and reported. The user stays on this screen.
                Log.e("===bindDevice===", "绑定失败：" + msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appContext, "绑定失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void postBindRequest() {
        // The same timestamp goes to the signer and into timestamp_tag, so both describe one
        // request.
        String timestamp = System.currentTimeMillis() + "";
        // A LinkedHashMap keeps insertion order, so the signer sees the keys in exactly the order
        // they are put here. The body parameters below repeat the same keys and values, plus the
        // timestamp and the signature, which are not in the signed map.
        LinkedHashMap<String, String> bindParams = new LinkedHashMap<>();
        bindParams.put("userId", userId);
        bindParams.put("deviceId", deviceId);
        bindParams.put("deviceSn", deviceSn);
        bindParams.put("deviceTitle", deviceTitle);
        bindParams.put("deviceImg", "");
        bindParams.put("deviceType", deviceType);
        bindParams.put("deviceNo", deviceNo);
        bindParams.put("description", "");
        String sign_tag = new Md5Signer().signParams(bindParams, timestamp);
        RequestParams request = new RequestParams(bindUrl);
        request.addBodyParameter("userId", userId);
        request.addBodyParameter("deviceId", deviceId);
        request.addBodyParameter("deviceSn", deviceSn);
        request.addBodyParameter("deviceTitle", deviceTitle);
        request.addBodyParameter("deviceImg", "");
        request.addBodyParameter("deviceType", deviceType);
        request.addBodyParameter("deviceNo", deviceNo);
        request.addBodyParameter("description", "");
        request.addBodyParameter("timestamp_tag", timestamp);
        request.addBodyParameter("sign_tag", sign_tag);
        x.http().post(request, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.e("==onSuccess==11", response);
                try {
                    JSONObject json = new JSONObject(response);
                    String success = json.optString("success");
                    String message = json.optString("message");
                    Log.e("==message==", message);
                    // "0" means the server accepted the bind. This screen is replaced by the
                    // success screen, which gets the device's extras.
                    if (success.equals("0")) {
                        Intent intent = new Intent(BindFailActivity.this, BindSuccessActivity.class);
                        intent.putExtra("device_title", deviceTitle);
                        intent.putExtra("device_sn", deviceSn);
                        intent.putExtra("device_no", deviceNo);
                        intent.putExtra("device_id", deviceId);
                        intent.putExtra("link_type", linkType);
                        intent.putExtra("info1", deviceType);
                        // info carries the device's function labels in the comma-separated form
                        // that BindSuccessActivity splits to build its data buttons.
                        intent.putExtra("info", ArrayJoiner.formatHealthItems(deviceType.split(",")));
                        startActivity(intent);
                        finish();
                    } else {
                        //message返回提示：
                        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // An unparsable reply is only printed: the user sees no toast and stays on
                    // this screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                // A network failure shows the same generic failure toast as an SDK bind failure.
                Log.e("==onError==11", error.toString());
                Toast.makeText(appContext, "绑定失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Created with the activity on the main thread, so SDK callbacks can post here and have their
     * toasts run on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case errorWhat:
                    // On an SDK error the screen shows the error text and closes itself. It then
                    // opens a fresh copy with the same device extras, passing the scanned code as
                    // device_no, so the user can retry from a new screen.
                    String info = (String) msg.obj;
                    Toast.makeText(appContext, info, Toast.LENGTH_SHORT).show();
                    finish();

                    Intent mIntent = new Intent(BindFailActivity.this, BindFailActivity.class);
                    mIntent.putExtra("device_title", deviceTitle);
                    mIntent.putExtra("device_no", scanResult);
                    mIntent.putExtra("device_sn", deviceSn);
                    mIntent.putExtra("link_type", linkType);
                    mIntent.putExtra("device_id", deviceId);
                    mIntent.putExtra("info1", deviceType);
                    startActivity(mIntent);
                    break;
                // The two already-bound cases only show a toast and the user stays here; the text
                // put in the other-user message's obj is not read, because this branch shows its
                // own wording.
                case alreadyBoundWhat:
                    Toast.makeText(appContext, "该设备已经绑定，请解绑之后重新绑定", Toast.LENGTH_SHORT).show();
                    break;
                case boundByOtherWhat:
                    Toast.makeText(appContext, "该设备已经被别人绑定，请先解绑！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
