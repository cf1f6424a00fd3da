/*
 * Shows the detail screen for the phone's own data source: a bind time read from preferences and a
 * check box that mirrors whether the user's local data source is bound. onCreate reads userId,
 * binds the views, starts the state request and only then attaches listeners. Ticking the box asks
 * for confirmation and, on confirm, posts a signed request to stop all the user's devices, setting
 * the box from the reply. Unticking is refused and the box is ticked again.
 */
package cn.garrotro.sunjk.device;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.Md5Signer;
import cn.garrotro.sunjk.support.PrefUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;

import org.xutils.http.RequestParams;
import org.xutils.x;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本机数据源设备详情页
 */
public class MyDeviceDetailLastActivity extends AppCompatActivity {

    /**
     * Application context, used for the toasts raised from network callbacks.
     */
    private Context context;
    private ImageView backView;
    private TextView bindTimeView;
    private String deviceInfo;
    private CheckBox dataSourceBox;
    /**
     * Posted with only userId and no signature; the reply's data object holds
     * isBindLocalDataSource.
     */
    private String stateUrl = "https://api.service.example/health-api/device/getUserLocalDatasourceState";
    /**
     * Posted with userId plus a timestamp and a signature; see stopAllDevices.
     */
    private String stopUrl = "https://api.service.example/health-api/device/stopUserAllDevice";
    private String userId;
    private String tag="MyDeviceDetailLastActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_device_detail_last);
        context = getApplicationContext();
        // Read first because both requests post it.
        userId = PrefUtils.getString(context,"userId");
        initViews();
        // The request is asynchronous, so the box shows its layout state until the reply arrives.
        loadDataSourceState();
        setListeners();
    }

    /**
     * Reads the local data source state for userId and sets the box from it. The box is checked
     * only when isBindLocalDataSource is the string "true"; any other value, or a missing field,
     * leaves it unchecked.
     */
    private void loadDataSourceState() {
        RequestParams request = new RequestParams(stateUrl);
        request.addBodyParameter("userId",userId);
        x.http().post(request, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String str) {
                Log.e("onSuccess", str);
                try {
                    JSONObject object1=new JSONObject(str);
                    // optInt yields 0 when success is absent, so a reply without that field is
                    // handled as a success.
                    if(object1.optInt("success")==0){
                        // data is read as a string and parsed again; when data is missing the
                        // parse throws JSONException and the catch leaves the box unchanged.
                        JSONObject object=new JSONObject(object1.optString("data"));
                        String  data= object.optString("isBindLocalDataSource");
                        if ("true".equals(data)){
                            dataSourceBox.setChecked(true);
                        } else {
                            dataSourceBox.setChecked(false);
                        }
                    }else{
                        String message=object1.optString("message");
                        // A failing reply only shows the server's message; the box keeps its
                        // current state.
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException httpProgress) {

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("onError", throwable.toString());
                Toast.makeText(context, throwable.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.imgView_back);
        dataSourceBox = (CheckBox) findViewById(R.id.cb_data1);
        dataSourceBox.setEnabled(true);
        bindTimeView = (TextView) findViewById(R.id.bind_time);
        // The value is shown exactly as read from preferences, with no formatting.
        bindTimeView.setText(PrefUtils.getString(this,"createTime"));
    }


    /**
     * Called after loadDataSourceState, so a click can come before the state reply, which then
     * overwrites the box.
     */
    private void setListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                finish();
            }
        });
        dataSourceBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击时选中状态已切换：开启时需要停止所有设备数据源
                if (dataSourceBox.isChecked()) {
                    DeviceDetailDialog.show(MyDeviceDetailLastActivity.this,"确定开启当前数据源吗？");
                    DeviceDetailDialog.setConfirmListener(new DeviceDetailDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            stopAllDevices();
                        }
                    });
                    DeviceDetailDialog.setCancelListener(new DeviceDetailDialog.CancelListener() {
                        @Override
                        public void onCancel() {
                            dataSourceBox.setChecked(false);
                        }
                    });
                } else {
                    // Tapping a ticked box unticks it, so it is ticked again here to keep the
                    // local source on.
                    dataSourceBox.setChecked(true);
                    Toast.makeText(MyDeviceDetailLastActivity.this, "本机数据源不能手动关闭", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 停止用户所有设备数据源，成功后开启本机数据源开关
     */
    private void stopAllDevices() {
        // One timestamp string is used both for the signature and for timestamp_tag; generating it
        // twice could make the two differ.
        String timeStamp = System.currentTimeMillis() + "";
        // LinkedHashMap keeps insertion order, so the signed parameters come in a fixed order;
        // only userId is signed.
        LinkedHashMap<String, String> urlParams = new LinkedHashMap<>();
        urlParams.put("userId", userId);
        // 生成签名
        Md5Signer signer = new Md5Signer();
        String signatures = signer.signParams(urlParams, timeStamp);

        RequestParams request = new RequestParams(stopUrl);
        request.addBodyParameter("userId", userId);
        request.addBodyParameter("timestamp_tag", timeStamp);
        request.addBodyParameter("sign_tag", signatures);
        x.http().post(request, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("onError", throwable.toString());
                Toast.makeText(context, throwable.toString(), Toast.LENGTH_SHORT).show();
                // A transport error unticks the box, undoing the tick made by the click.
                dataSourceBox.setChecked(false);
            }

            @Override
            public void onSuccess(String str) {
                Log.e("onSuccess", str);
                try {
                    JSONObject obj=new JSONObject(str);
                    if(obj.optInt("success")==0){
                        // Re-ticking confirms the state the click already set.
                        dataSourceBox.setChecked(true);
                        Toast.makeText(MyDeviceDetailLastActivity.this,"数据源打开成功",Toast.LENGTH_SHORT).show();
                    }else{
                        String  message=obj.optString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        dataSourceBox.setChecked(false);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON leaves the box ticked, as the click left it.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException httpProgress) {

            }

            @Override
            public void onFinished() {

            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session timing; each onResume call is paired with the onPause call below.
        MobclickAgent.onResume(this);       //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
