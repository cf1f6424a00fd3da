/*
 * Shows one bound device, passed in the "BindDeviceEntry" extra: its name, bind time and up to two
 * data sources, each with an on/off checkbox. Turning a source on first asks for confirmation
 * through DeviceDetailDialog; turning it off does not. Either way postDataSourceSwitch sends a
 * signed request, and handler puts the checkbox back if the reply's "success" field is not "0".
 * Unbinding runs as a chain: confirm, then checkDeviceBinding, then possibly unbindDevice2, then
 * deleteDevice on the server, and finally finish. Each step is passed on through handler messages.
 */
package cn.garrotro.sunjk.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.sunjk.Md5Signer;
import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.bean.BindDevice;
import cn.garrotro.sunjk.bean.DataSource;
import cn.garrotro.sunjk.support.PrefUtils;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoCheckBindListener;
import cn.jalvovio.lib.listeners.MiaoUnBindListener;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//设备详情
public class MyDeviceDetailActivity extends AppCompatActivity implements
		OnClickListener {
	private ImageView backButton; // 返回
	private ImageView unbindButton;// 解除绑定
	private TextView titleText; // 标题文字
	private TextView bindTimeText; // 绑定时间文字
	private RelativeLayout dataSource1Layout; // 数据源1布局
	private RelativeLayout dataSource2Layout; // 数据源2布局
	private TextView dataSourceLabel1; // 数据源1
	private TextView dataSourceLabel2;// 数据源2
	private CheckBox dataSourceCheck1; // 打开或关闭数据源1的单选按钮
	private CheckBox dataSourceCheck2; // 打开或关闭数据源2的单选按钮
	private View divider1; // 分割线1
	private View divider2; // 分割线2
	/**
	 * Holds the "success" field of the most recent switch response that was parsed.
	 */
	private String successCode = null;
	private boolean dataSource1Enabled = true; // 数据源1是否打开
	private boolean dataSource2Enabled = true; // 数据源2是否打开
	private BindDevice boundDevice;
	private ArrayList<DataSource> dataSources;
	private String[] dataSourceNames;
	private String deviceTitle;
	private String bindTime;
	private String userId;
	private long unusedTimestamp;
	private String deviceId;
	private String deviceNo, deviceSn;
	private Context appContext;
	private String openDeviceUrl = "https://api.example/health-api/device/openBindDevice";
	private String stopDeviceUrl = "https://api.example/health-api/device/stopBindDevice";
	private String deleteDeviceUrl = "https://api.example/health-api/device/delBindDevice";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_device_detail);
		appContext = this.getApplicationContext();
		userId = PrefUtils.getString(appContext, "userId");
		// bindViews must run before loadIntentData, which writes into the views it finds.
		bindViews();
		loadIntentData();
		setClickListeners();
	}

	/**
	 * 加载Intent携带过来的数据
	 */
	private void loadIntentData() {
		Intent scanIntent = getIntent();
		// The extra is put by MyDeviceActivity when a device row is tapped.
		boundDevice = (BindDevice) scanIntent
				.getSerializableExtra("BindDeviceEntry");
		deviceNo = boundDevice.getDeviceNo();
		deviceTitle = boundDevice.getDeviceName();
		deviceSn = boundDevice.getDeviceSn();
		bindTime = boundDevice.getBindTime();
		deviceId = boundDevice.getDeviceId();
		titleText.setText(deviceTitle);
		bindTimeText.setText(bindTime);
		dataSources = boundDevice.getDataSources();
		// A null or empty source list goes to the else branch, which hides both rows and both
		// dividers.
		if (dataSources != null && dataSources.size() > 0) {
			// Only counts 1 and 2 have cases; any other count leaves the rows as inflated, with no
			// checkbox listeners attached.
			switch (dataSources.size()) {

			case 1:
				String manual = dataSources.get(0).getName();
				dataSourceLabel1.setText(manual + "数据源");
				// An online status of "1" checks the box and "0" unchecks it; any other value
				// leaves the checkbox as the layout set it.
				if (dataSources.get(0).getOnlineStatus()
						.equals("1") ) {
					dataSourceCheck1
							.setChecked(true);
				} else if (dataSources.get(0).getOnlineStatus()
						.equals("0")) {
					dataSourceCheck1
							.setChecked(false);
				}
				dataSourceCheck1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// By the time onClick runs the CheckBox has already toggled, so
						// isChecked() is the state the user asked for; checked means turning the
						// source on.
						if (dataSourceCheck1.isChecked()) {
							DeviceDetailDialog.show(
									MyDeviceDetailActivity.this,
									"确定开启当前数据源吗？");
							DeviceDetailDialog
									.setConfirmListener(new DeviceDetailDialog.ConfirmListener() {

										@Override
										public void onConfirm() {

											String dataSourceType = dataSources
													.get(0).getDeviceType();
											postDataSourceSwitch(
													openDeviceUrl,
													dataSourceType,
													dataSources.get(0).getName());

										}
									});
							DeviceDetailDialog
									.setCancelListener(new DeviceDetailDialog.CancelListener() {

										@Override
										public void onCancel() {
											// Cancelling the confirmation puts the box back to
											// unchecked, undoing the user's toggle.
											dataSourceCheck1.setChecked(false);
										}
									});

						} else {
							// Turning a source off is sent at once, with no confirmation dialog.
							String dataSourceType = dataSources.get(0).getDeviceType();
							postDataSourceSwitch(stopDeviceUrl,
									dataSourceType, dataSources.get(0).getName());
							dataSourceCheck1.setChecked(false);
						}
					}
				});
				break;
			case 2:
				// The second row and its divider are shown only when there are exactly two
				// sources.
				dataSource2Layout.setVisibility(View.VISIBLE);
				divider2.setVisibility(View.VISIBLE);
				String manual0 = dataSources.get(0).getName();
				String manual1 = dataSources.get(1).getName();
				dataSourceLabel1.setText(manual0 + "数据源");
				dataSourceLabel2.setText(manual1 + "数据源");

				if (dataSources.get(0).getOnlineStatus()
						.equals("1")) {
					dataSourceCheck1
							.setChecked(true);

				} else if (dataSources.get(0).getOnlineStatus()
						.equals("0")) {
					dataSourceCheck1
							.setChecked(false);

				}
				if (dataSources.get(1).getOnlineStatus()
						.equals("1")) {
					dataSourceCheck2
							.setChecked(true);
				} else if (dataSources.get(1).getOnlineStatus()
						.equals("0")) {
					dataSourceCheck2
							.setChecked(false);
				}

				dataSourceCheck1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dataSourceCheck1.isChecked()) {
							DeviceDetailDialog.show(
									MyDeviceDetailActivity.this,
									"确定开启当前数据源吗？");
							DeviceDetailDialog
									.setConfirmListener(new DeviceDetailDialog.ConfirmListener() {

										@Override
										public void onConfirm() {

											String dataSourceType = dataSources
													.get(0).getDeviceType();
											postDataSourceSwitch(
													openDeviceUrl,
													dataSourceType,
													dataSources.get(0).getName());
											// The box is shown as on right away; the reply handled
											// in handler or onError can still reset it.
											dataSourceCheck1.setChecked(true);

										}
									});
							DeviceDetailDialog
									.setCancelListener(new DeviceDetailDialog.CancelListener() {

										@Override
										public void onCancel() {
											dataSourceCheck1.setChecked(false);
										}
									});

						} else {
							String dataSourceType = dataSources.get(0).getDeviceType();
							// Logs the first source's name before the stop request.
							Log.e("uploadStatus", manual0);
							postDataSourceSwitch(stopDeviceUrl,
									dataSourceType, dataSources.get(0).getName());
							dataSourceCheck1.setChecked(false);
						}
					}
				});

				dataSourceCheck2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dataSourceCheck2.isChecked()) {
							DeviceDetailDialog.show(
									MyDeviceDetailActivity.this,
									"确定开启当前数据源吗？");
							DeviceDetailDialog
									.setConfirmListener(new DeviceDetailDialog.ConfirmListener() {

										@Override
										public void onConfirm() {

											String dataSourceType = dataSources
													.get(1).getDeviceType();
											postDataSourceSwitch(
													openDeviceUrl,
													dataSourceType,
													dataSources.get(1).getName());
											dataSourceCheck2.setChecked(true);
										}
									});
							DeviceDetailDialog
									.setCancelListener(new DeviceDetailDialog.CancelListener() {

										@Override
										public void onCancel() {
											dataSourceCheck2.setChecked(false);
										}
									});

						} else {
							String dataSourceType = dataSources.get(1).getDeviceType();
							postDataSourceSwitch(stopDeviceUrl,
									dataSourceType, dataSources.get(1).getName());
							dataSourceCheck2.setChecked(false);
						}
					}
				});

				break;
			}

		}
		else {
				// Without sources, none of the data-source rows or dividers are shown.
				dataSource1Layout.setVisibility(View.GONE);
				dataSource2Layout.setVisibility(View.GONE);
				divider1.setVisibility(View.GONE);
				divider2.setVisibility(View.GONE);
			}

	}

	/**
	 * 找到View
	 */
	private void bindViews() {
		backButton = (ImageView) findViewById(R.id.imgView_back);
		unbindButton = (ImageView) findViewById(R.id.btn_unbind);
		titleText = (TextView) findViewById(R.id.device_title);
		bindTimeText = (TextView) findViewById(R.id.bind_time);
		dataSource1Layout = (RelativeLayout) findViewById(R.id.data_source1);
		dataSource2Layout = (RelativeLayout) findViewById(R.id.data_source2);
		dataSourceLabel1 = (TextView) findViewById(R.id.datasource_textview1);
		dataSourceLabel2 = (TextView) findViewById(R.id.datasource_textview2);
		dataSourceCheck1 = (CheckBox) findViewById(R.id.cb_data1);
		dataSourceCheck2 = (CheckBox) findViewById(R.id.cb_data2);
		divider1 = (View) findViewById(R.id.line_data1);
		divider2 = (View) findViewById(R.id.line_data2);

	}

	/**
	 * 监听
	 */
	private void setClickListeners() {
		backButton.setOnClickListener(this);
		unbindButton.setOnClickListener(this);

	}

	/**
	 * Handles only the back and unbind buttons; the data-source checkboxes have their own
	 * listeners.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 解除绑定
		case R.id.btn_unbind:
			DeviceDetailDialog.show(this, "您确定要解除绑定设备吗？");
			DeviceDetailDialog.setConfirmListener(new DeviceDetailDialog.ConfirmListener() {
				@Override
				public void onConfirm() {
					// Starts the unbind chain; nothing is removed until checkDeviceBinding reports
					// back.
					checkDeviceBinding(deviceSn, deviceNo);
				}
			});
			DeviceDetailDialog.setCancelListener(new DeviceDetailDialog.CancelListener() {
				@Override
				public void onCancel() {

				}
			});
			break;
		case R.id.imgView_back:
			finish();
			break;
		default:
			break;
		}

	}
 
	/**
	 * Unbinds through the health manager; on success it sends refreshWhat so handler goes on to
	 * deleteDevice, and on error it only shows a toast, leaving the server record in place.
	 */
	private void unbindDevice2(String device_no, String deviceSn) {
		Log.e("deviceNo", device_no);
		Log.e("device_sn", deviceSn);
		MiaoApplication.getMiaoHealthManager().unbindDevice(
				device_no, deviceSn , new MiaoUnBindListener() {
					@Override
					public void onUnBindResponse(int i) {
						Log.e("unbind_device", "解绑成功");
						Message msg = Message.obtain();
						msg.what = refreshWhat;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(int i, String s) {
						Log.e("unbind_device", "解绑失败" + s);
						Toast.makeText(appContext, "解除绑定失败",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Removes the binding on the server with a signature over userId and deviceId; on success it
	 * sends finishWhat, which closes this screen.
	 */
	private void deleteDevice() {
		final String timestamp = System.currentTimeMillis() + "";
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userId", userId);
		params.put("deviceId", deviceId);
		Md5Signer signer = new Md5Signer();
		String signStr = signer.signParams(params, timestamp);

		final RequestParams request2 = new RequestParams(deleteDeviceUrl);
		request2.addBodyParameter("userId", userId);
		Log.e("wwww", " uploadDelete userid==" + userId);
		request2.addBodyParameter("deviceId", deviceId);
		request2.addBodyParameter("timestamp_tag", timestamp);
		request2.addBodyParameter("sign_tag", signStr);
		// On error only a toast appears, and the screen stays open.
		x.http().post(request2, new Callback.CommonCallback<String>() {
			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String response) {
				Log.e("==onSuccess==11", response);
				Toast.makeText(MyDeviceDetailActivity.this, "解除绑定成功",
						Toast.LENGTH_SHORT).show();
				Message msg = Message.obtain();
				msg.obj = response;
				msg.what =finishWhat;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(Throwable cause, boolean isOnCallback) {
				Log.e("==onError==11", cause.toString());
				Toast.makeText(appContext, "解除绑定失败", Toast.LENGTH_LONG)
						.show();

			}

			@Override
			public void onCancelled(Callback.CancelledException cancelled) {

			}
		});

	}

	/**
	 * 数据源打开或关闭
	 * 
	 * @param url
	 *            接口
	 * @param deviceType
	 *            数据源（onlinestatus）ID
	 * @param source
	 *            数据源名字
	 */
	private void postDataSourceSwitch(String url, final String deviceType, final String source) {
		final String timestamp = System.currentTimeMillis() + "";
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userId", userId);
		params.put("deviceId", deviceId);
		params.put("deviceType", deviceType);
		Md5Signer signer = new Md5Signer();
		String signStr = signer.signParams(params, timestamp);
		int size = 20;
		params.put("size", String.valueOf(size));
		final RequestParams request2 = new RequestParams(url);
		request2.addBodyParameter("userId", userId);
		request2.addBodyParameter("deviceId", deviceId);
		request2.addBodyParameter("deviceType", deviceType);
		request2.addBodyParameter("timestamp_tag", timestamp);
		request2.addBodyParameter("sign_tag", signStr);
		x.http().post(request2, new Callback.CommonCallback<String>() {
			@Override
			public void onFinished() {
				Log.e("onFinished", "onFinished");
			}

			@Override
			public void onSuccess(String response) {
				Log.e("==onSuccess==", response);
				// The URL passed in decides the direction: openDeviceUrl means the source was
				// being turned on, and stopDeviceUrl means off.
				if (url.equals(openDeviceUrl)) {
					Toast.makeText(MyDeviceDetailActivity.this,
							source + "数据源打开成功", Toast.LENGTH_SHORT).show();
				} else if (url.equals(stopDeviceUrl)) {
					Toast.makeText(MyDeviceDetailActivity.this,
							source + "数据源关闭成功", Toast.LENGTH_SHORT).show();
				}
				Message msg = Message.obtain();
				msg.obj = response;
				// arg1 records the direction (1 for open, 0 for stop) and arg2 records which
				// checkbox it was (1 for the second), so handler can put the right box back.
				msg.arg1 = url.equals(openDeviceUrl) ? 1 : 0;
				msg.arg2 = dataSourceCheckFor(deviceType) == dataSourceCheck2 ? 1 : 0;
				msg.what = switchResultWhat;
				handler.sendMessage(msg);

			}

			@Override
			public void onError(Throwable cause, boolean isOnCallback) {
				Log.e("onError", cause.toString());
				// On a transport failure the box is reset to the opposite of the request. A failed
				// open unchecks it; a failed stop checks it again.
				dataSourceCheckFor(deviceType).setChecked(!url.equals(openDeviceUrl));

			}

			@Override
			public void onCancelled(Callback.CancelledException cancelled) {

			}
		});

	}

	/**
	 * Returns the first checkbox when deviceType matches the first source, and the second checkbox
	 * for any other type.
	 */
	private CheckBox dataSourceCheckFor(String deviceType) {
		return dataSources.get(0).getDeviceType().equals(deviceType) ? dataSourceCheck1
				: dataSourceCheck2;
	}

	/**
	 * 检查设备的绑定情况
	 */
	private void checkDeviceBinding(final String deviceSn, final String deviceNo) {
		Log.e("device_sn", deviceSn);
		Log.e("device_no", deviceNo);
		MiaoApplication.getMiaoHealthManager().checkDevice(deviceSn,
				deviceNo, new MiaoCheckBindListener() {

					@Override
					public void onCheckBindRespone(int i) {
						Log.e("device_sn", "onCheckBindRespone i:" + i);
						switch (i) {
						case 1:
						case 2:
							Message msg = Message.obtain();
							msg.what = refreshWhat;
							handler.sendMessage(msg);
							break;
						case 3:
							unbindDevice2(deviceSn, deviceNo);
							break;
						default:
							break;
						}
					}

					@Override
					public void onError(int i, String s) {
						Log.e("DeviceDetailActivity", "checkDevice:" + s);
					}
				});
	}

	/**
	 * These are compile-time constants, so they can be used as case labels in handler.
	 */
	private final int refreshWhat = 1001;
	private final int switchResultWhat = 1000;
	private final int finishWhat = 1020;

	/**
	 * Bound to the main thread's looper because it is created along with the activity, so the
	 * handleMessage code may update views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 开关
			case switchResultWhat:
				String result = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(result);
					// optString gives an empty string when "success" is missing, so a missing
					// field counts as a failure too.
					successCode = json.optString("success");
					Log.e("==message==", json.optString("message"));
					if (!successCode.equals("0")) {
						CheckBox box = msg.arg2 == 1 ? dataSourceCheck2 : dataSourceCheck1;
						// Puts the box back: a rejected open (arg1 1) unchecks it, and a rejected
						// stop (arg1 0) checks it again.
						box.setChecked(msg.arg1 == 0);
						Toast.makeText(MyDeviceDetailActivity.this, "数据源切换失败",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// A reply that is not JSON leaves the checkbox as it is and shows no toast.
					e.printStackTrace();
				}

				break;
			case refreshWhat:
				// Reached after the binding check or the health-manager unbind succeeds; this runs
				// the server-side delete.
				deleteDevice();
				break;
			case finishWhat :
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent's onResume and onPause are called as a pair, so each visible period
		// of this screen is recorded.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
