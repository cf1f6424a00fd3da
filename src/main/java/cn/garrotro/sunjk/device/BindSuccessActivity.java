/*
 * Shows the bound device, posts the device's bind to the server as soon as it is created, and
 * offers data buttons for the device's functions. The comma-separated info extra is split into
 * function labels. One label fills the first button, and two or three labels fill both buttons
 * with the first two labels. Each button hands its label to openFunctionPage, which opens the
 * matching health data screen with the device's extras. An empty label list hides the buttons and
 * their message, and resume and pause are reported to the analytics agent.
 */
package cn.garrotro.sunjk.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.Md5Signer;
import cn.garrotro.sunjk.support.PrefUtils;
import cn.garrotro.sunjk.healthdata.BloodPressureActivity;
import cn.garrotro.sunjk.healthdata.BloodSugarActivity;
import cn.garrotro.sunjk.healthdata.SleepActivity;
import cn.garrotro.sunjk.healthdata.SlimmingActivity;
import cn.garrotro.sunjk.healthdata.SportActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BindSuccessActivity extends AppCompatActivity {
    private Button dataButton1,dataButton2;
    private String deviceTitle, deviceSn, deviceNo;
    private ImageView backImage;
    private TextView titleView;
    private String userId;
    private Context appContext;
    private String bindUrl = "https://health.example/health-api/device/bindNewDevice";
    private String functionInfo;
    private String[] typeArray;
    String[] functionTypes = null;
    String[] typeCopy = null;
    private String deviceId;
    private String deviceLogo;
    private String deviceType;
    private TextView messageView;
    private int linkType;//连接方式：1:蓝牙2：二维码3：网页

    /**
     * initDataButtons must run first because it reads the extras that initViews shows and posts.
     * initViews finds the back image before initBackButton attaches a listener to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_success);
        appContext = getApplicationContext();
        initDataButtons();
        initViews();
        initBackButton();

    }

    /**
     * Besides reading the extras, this splits info into function labels. For example, info "运动,睡眠"
     * gives ["运动","睡眠"] with length 2, so both buttons show, each label with "数据" appended, and
     * they open SportActivity and SleepActivity.
     */
    private void initDataButtons() {
        deviceSn = getIntent().getStringExtra("device_sn");
        deviceNo = getIntent().getStringExtra("device_no");
        deviceId = getIntent().getStringExtra("device_id");
        linkType = getIntent().getIntExtra("link_type", 0);
        // Sent as deviceImg. BindFailActivity does not pass device_logo, so when the screen is
        // opened from there this is null.
        deviceLogo = getIntent().getStringExtra("device_logo");

        dataButton1 = (Button) findViewById(R.id.btn_data1);
        dataButton2 = (Button) findViewById(R.id.btn_data2);
        messageView = (TextView) findViewById(R.id.tv);

        deviceTitle = getIntent().getStringExtra("device_title");
        deviceType = getIntent().getStringExtra("info1");//设备具体型号
        //（一个设备支持不同的检测功能）
        functionInfo = getIntent().getStringExtra("info");
        Log.e("==function_type_des==", functionInfo);
        if (functionInfo.contains(",")) {
            functionTypes = functionInfo.split(",");
        } else {
            // A single label without a comma becomes a one-element array. An empty string yields
            // null rather than an empty array, which sends control to the branch that hides the
            // buttons.
            functionTypes = functionInfo.isEmpty() ? null : new String[]{functionInfo};
        }

        if (functionTypes != null) {
            if (functionTypes.length > 0) {
                for (int i = 0; i < functionTypes.length; i++) {
                    // The switch looks at the array length, not at i, so each pass sets the same
                    // texts and listeners. Three labels still fill only the two buttons, and four
                    // or more labels match no case.
                    switch (functionTypes.length) {
                        case 1://只有一个功能按键
                            dataButton1.setText(functionTypes[0]+"数据");
                            dataButton1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openFunctionPage(functionTypes[0]);
                                }
                            });
                            break;
                        case 2://有两个功能按键
                            dataButton1.setText(functionTypes[0]+"数据");
                            // The second button is made visible only here and in the three-label
                            // case.
                            dataButton2.setVisibility(View.VISIBLE);
                            dataButton2.setText(functionTypes[1]+"数据");
                            dataButton1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openFunctionPage(functionTypes[0]);
                                }
                            });
                            dataButton2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openFunctionPage(functionTypes[1]);
                                }
                            });
                            break;
                        case 3://有三个功能按键
                            dataButton1.setText(functionTypes[0]+"数据");
                            dataButton2.setVisibility(View.VISIBLE);
                            dataButton2.setText(functionTypes[1]+"数据");
                            dataButton1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openFunctionPage(functionTypes[0]);
                                }
                            });
                            dataButton2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openFunctionPage(functionTypes[1]);
                                }
                            });
                            break;
                    }
                }
            }
        }else {
            // With no labels, the prompt text and both buttons are hidden, leaving only the title
            // and the back button.
            messageView.setVisibility(View.GONE);
            dataButton1.setVisibility(View.GONE);
            dataButton2.setVisibility(View.GONE);
        }
    }

    private void initBackButton() {
        //返回按钮
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void initViews() {
        // userId must be read before postBindRequest, which is called at the end of this method.
        userId = PrefUtils.getString(appContext, "userId");
        backImage = (ImageView) findViewById(R.id.imgView_back);
        titleView = (TextView) findViewById(R.id.device_title);
        titleView.setText(deviceTitle);
        // The bind is posted on every creation of this screen, using the extras that
        // initDataButtons already read.
        postBindRequest();

    }

    private void postBindRequest() {
        String timestamp = System.currentTimeMillis() + "";
        // The signed map keeps insertion order. Unlike the map in BindFailActivity, it has no
        // description key and uses deviceLogo for deviceImg, and the body below repeats the same
        // pairs plus the timestamp and the signature.
        LinkedHashMap<String, String> bindParams = new LinkedHashMap<>();
        bindParams.put("userId", userId);
        bindParams.put("deviceId", deviceId);
        bindParams.put("deviceSn", deviceSn);
        bindParams.put("deviceTitle", deviceTitle);
        bindParams.put("deviceImg", deviceLogo);
        bindParams.put("deviceType", deviceType);
        bindParams.put("deviceNo", deviceNo);
        String sign_tag = new Md5Signer().signParams(bindParams, timestamp);
        RequestParams request = new RequestParams(bindUrl);
        request.addBodyParameter("userId", userId);
        request.addBodyParameter("deviceId", deviceId);
        request.addBodyParameter("deviceSn", deviceSn);
        request.addBodyParameter("deviceTitle", deviceTitle);
        request.addBodyParameter("deviceImg", deviceLogo);
        request.addBodyParameter("deviceType", deviceType);
        request.addBodyParameter("deviceNo", deviceNo);
        request.addBodyParameter("timestamp_tag", timestamp);
        request.addBodyParameter("sign_tag", sign_tag);
        Log.e("deviceType", deviceType);
        Log.e("device_no", deviceNo);
        Log.e("params===", request.toString());
        x.http().post(request, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("ww==success==", "bindNewDeviceUrl" + result);
                // A null or blank reply is ignored. A success value of "0" leaves the screen as it
                // is, "-1" shows a failure toast, and any other value gives no feedback.
                if (result != null && !"".equals(result.trim())) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String success = json.optString("success");
                        Log.e("==success11==", success);
                        if (success.equals("0")) {
                        } else if (success.equals("-1")) {
                            Toast.makeText(appContext, "绑定失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinished() {// 完成后调用，失败，成功，取消时才会被回调

                Log.e("onFinished", "onFinished");
            }

            @Override
            public void onError(Throwable error, boolean ex) {
                // A network failure shows a toast, but the screen and its buttons stay.
                Log.e("onError", error.toString());
                Toast.makeText(appContext, "绑定失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

        });

    }

    /**
     * Matches the label exactly against five function names: sport, sleep, blood pressure, blood
     * sugar and slimming. Each opens its screen with tag "1" and the device's serial, number, id,
     * link type and title (passed as device_name); a label matching none of the five does nothing.
     */
    public void openFunctionPage(String text) {
        if (text.equals("运动")) {
            Intent intent = new Intent(BindSuccessActivity.this, SportActivity.class);
            intent.putExtra("tag", "1");
            intent.putExtra("device_sn", deviceSn);
            intent.putExtra("device_no", deviceNo);
            intent.putExtra("device_id", deviceId);
            intent.putExtra("device_name", deviceTitle);
            intent.putExtra("link_type", linkType);
            BindSuccessActivity.this.startActivity(intent);
        }else if (text.equals("睡眠")){
            Intent intent = new Intent(BindSuccessActivity.this, SleepActivity.class);
            intent.putExtra("tag", "1");
            intent.putExtra("device_sn", deviceSn);
            intent.putExtra("device_no", deviceNo);
            intent.putExtra("device_id", deviceId);
            intent.putExtra("device_name", deviceTitle);
            intent.putExtra("link_type", linkType);
            BindSuccessActivity.this.startActivity(intent);


        }else if(text.equals("血压")){
            Intent mIntent = new Intent(BindSuccessActivity.this, BloodPressureActivity.class);
            mIntent.putExtra("tag", "1");
            mIntent.putExtra("device_name", deviceTitle);
            mIntent.putExtra("device_sn", deviceSn);
            mIntent.putExtra("device_no", deviceNo);
            mIntent.putExtra("device_id", deviceId);
            mIntent.putExtra("link_type", linkType);
            BindSuccessActivity.this.startActivity(mIntent);

        }else if(text.equals("血糖")){
            Intent mIntent = new Intent(BindSuccessActivity.this, BloodSugarActivity.class);
            mIntent.putExtra("tag", "1");
            mIntent.putExtra("device_sn", deviceSn);
            mIntent.putExtra("device_no", deviceNo);
            mIntent.putExtra("device_id", deviceId);
            mIntent.putExtra("device_name", deviceTitle);
            mIntent.putExtra("link_type", linkType);
            BindSuccessActivity.this.startActivity(mIntent);
        }else if(text.equals("瘦身")){
            Intent mIntent = new Intent(BindSuccessActivity.this, SlimmingActivity.class);
            mIntent.putExtra("tag", "1");
            mIntent.putExtra("device_sn", deviceSn);
            mIntent.putExtra("device_no", deviceNo);
            mIntent.putExtra("device_id", deviceId);
            mIntent.putExtra("device_name", deviceTitle);
            mIntent.putExtra("link_type", linkType);
            BindSuccessActivity.this.startActivity(mIntent);
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page as resumed to the analytics agent; this call stays paired with the
        // onPause report below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
