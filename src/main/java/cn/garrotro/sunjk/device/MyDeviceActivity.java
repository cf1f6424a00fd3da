/*
 * Shows the user's bound devices in a list and opens a detail screen for the device that is
 * tapped. Every time the screen resumes, fetchBoundDevices posts a signed request with the stored
 * userId. The raw response goes through handler, which parses it with DeviceParser, adds one empty
 * trailing entry and installs a new DeviceListAdapter. A second device-list query through the
 * MiaoApplication health manager only writes its results to the log. bindViews must run before
 * markReloadAfterResult, because it fills the view fields and the userId that the later steps
 * read.
 */
package cn.garrotro.sunjk.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.sunjk.Md5Signer;
import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.bean.BindDevice;
import cn.garrotro.sunjk.support.DeviceParser;
import cn.garrotro.sunjk.support.PrefUtils;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoUserDeviceListListener;
import cn.jalvovio.lib.model.BindDeviceListBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//我的设备
public class MyDeviceActivity extends BaseShareActivity {

    private ImageView backButton; // 返回
    private ListView deviceListView;// 数据列表
    private ImageView bindDeviceButton; // 添加设备
    private Context appContext;
    private static final String allBindDeviceUrl = "https://api.example/health-api/device/getAllBindDevice";
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_device);
        appContext = this.getApplicationContext();
        bindViews();
        // Runs after bindViews, since the listeners are attached to the ImageViews that bindViews
        // looks up.
        markReloadAfterResult();
    }

    @Override
    public void initContent() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetching on every resume means that returning from DeviceActivity or from a detail
        // screen shows bindings that were added or removed there.
        fetchBoundDevices();
    }

    /**
     * 设置返回键和添加设备的点击监听
     */
    private void markReloadAfterResult() {
        // 返回键
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 添加设备
        bindDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(MyDeviceActivity.this, DeviceActivity.class);
                startActivity(mIntent);

            }
        });

    }

    /**
     * 找到View
     */
    private void bindViews() {
        userId = PrefUtils.getString(appContext, "userId");
        backButton = (ImageView) findViewById(R.id.imgView_back);
        bindDeviceButton = (ImageView) findViewById(R.id.bind_device);
        deviceListView = (ListView) findViewById(R.id.myDevice_list);
    }

    /**
     * Sends the signed server request and the health-manager query in parallel; only the server
     * response fills the list.
     */
    private void fetchBoundDevices() {
        // The same millisecond string is both signed and sent as timestamp_tag, so the two must
        // come from this one value.
        final String timestamp = System.currentTimeMillis() + "";
        // A LinkedHashMap keeps the insertion order in which the signer sees the keys.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userId", userId);
        Md5Signer signer = new Md5Signer();
        String signStr = signer.signParams(params, timestamp);
        // The body carries userId plus the timestamp and signature derived from it.
        final RequestParams request2 = new RequestParams(allBindDeviceUrl);
        request2.addBodyParameter("userId", userId);
        request2.addBodyParameter("timestamp_tag", timestamp);
        request2.addBodyParameter("sign_tag", signStr);
        x.http().post(request2, new Callback.CommonCallback<String>() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String response) {
                // The response is not parsed here; it is handed to handler, which does the parsing
                // and builds the adapter.
                Log.e("==getAllBindDevice==", response);
                Message msg = Message.obtain();
                msg.what = loadDevicesWhat;
                msg.obj = response;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Throwable cause, boolean isOnCallback) {
                Log.e("==getAllBindDevice==", "request failed", cause);
                // On failure the list keeps whatever adapter it already had.
                Toast.makeText(appContext, "获取设备列表失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelled) {

            }
        });
        // The results of this query are only logged, so the list does not depend on them.
        MiaoApplication.getMiaoHealthManager().fetchUserDeviceList(1, new MiaoUserDeviceListListener() {
            @Override
            public void onUserDeviceListResponse(BindDeviceListBean bindDeviceListBean) {
                Log.e("0000000", bindDeviceListBean.getData().size() + "");
                for (int i = 0; i < bindDeviceListBean.getData().size(); i++) {
                    String deviceName = bindDeviceListBean.getData().get(i).getDevice_name();
                    String deviceNo = bindDeviceListBean.getData().get(i).getDevice_no();
                    String deviceSn = bindDeviceListBean.getData().get(i).getDevice_sn();
                    String deviceDesc = bindDeviceListBean.getData().get(i).getDevice_des_en();
                    Log.e("===deviceName==", deviceName);
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * A final int with a constant initializer is a compile-time constant, which is what lets it
     * serve as a case label below.
     */
    private final int loadDevicesWhat = 1002;

    /**
     * Built without a Looper argument, so it is tied to the thread that creates the activity (the
     * main thread), and handleMessage may touch views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case loadDevicesWhat:
                    final ArrayList<BindDevice> bindDevices = DeviceParser.parseDeviceGroups((String) msg.obj);
                    // The extra blank entry becomes the last row. For example, 3 parsed devices
                    // give 4 rows, and row 3 is the trailing box; an empty parse gives just that
                    // one row.
                    bindDevices.add(new BindDevice()); // For last box.
                    DeviceListAdapter adapter = new DeviceListAdapter(getApplicationContext());
                    adapter.setItems(bindDevices);
                    deviceListView.setAdapter(adapter);
                    deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // With 4 entries, positions 0 to 2 open the detail screen for that
                            // device and position 3 opens MyDeviceDetailLastActivity.
                            if (position != bindDevices.size() - 1) {
                                Intent mIntent = new Intent(MyDeviceActivity.this, MyDeviceDetailActivity.class);
                                BindDevice mBindInfo = bindDevices.get(position);
                                Bundle mBundle = new Bundle();
                                // The key "BindDeviceEntry" must match the one
                                // MyDeviceDetailActivity reads with getSerializableExtra.
                                mBundle.putSerializable("BindDeviceEntry", mBindInfo);
                                mIntent.putExtras(mBundle);
                                startActivity(mIntent);
                            } else {
                                Intent mIntent = new Intent(MyDeviceActivity.this, MyDeviceDetailLastActivity.class);
                                startActivity(mIntent);
                            }

                        }
                    });

                    break;


                default:
                    break;
            }
        }
    };

    /**
     * Only delegates; refreshing the list after returning relies on onResume instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
