/*
 * Drives a measuring device through the ApiManager client, which reports back to this object
 * through its connect-status, exception and data listener interfaces. Scanning and connecting
 * share one polling loop on the main looper. That loop restarts the client until a
 * measure-prepared status sets isConnect or five rounds pass. The status handler tells scan mode
 * from connect mode by whether a device MAC was set. Results that arrive later are passed as JSON
 * to whichever IDeviceCallback was stored last.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.k.a.core.ApiManager;
import com.renrifen.sdk.core.device.BloodPressureClient;
import com.renrifen.sdk.core.device.ConnectStatus;
import com.renrifen.sdk.core.device.MonitorException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 封装BP37血压设备的操作方法
 */
public class BP37SdkInfo extends DeviceInfo implements BloodPressureClient.ConnectStatusListener,
		BloodPressureClient.ExceptionListener, BloodPressureClient.DataListener {
	private final String 				TAG 		= BP37SdkInfo.class.getSimpleName();

	private ApiManager				mhealthApp;

	private String 				deviceName 		= "";
	private String 				deviceMac 		= "";
	private MMBleGattCallback 	callback;
    private IScanCallback 		mIScanCallback;

	private int						scanStatus 		= 0;

	/**
	 * Every delayed step is posted to this handler, so one removeCallbacksAndMessages call in
	 * stopScanBluetooth cancels them all.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private Handler handler = new Handler();

	/**
	 * Set true by a measure-prepared status in scan mode or for the wanted serial, and cleared
	 * when a connect starts.
	 */
	private boolean isConnect = false;
	/**
	 * 构造函数
	 */
	public BP37SdkInfo(Context context) {
		this(context, null);
	}

	/**
	 * 构造函数
	 */
	public BP37SdkInfo(Context context, MMBluetooth bluetooth) {
		super(context, bluetooth);
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);

		// Registering this object as the connect-status, exception and data listener is what lets
		// onConnectStatusChanged and onResultDataChanged receive events.
		mhealthApp = ApiManager.getInstance(context);
		mhealthApp.setListeners(this, this, this);
	}

	@Override
	public String parse(int UUID_TYPE, String value) {
		return null;
	}

	@Override
	public void closeBluetoothGatt() {
	}

	@Override
	public void connectDevice(final MMBleGattCallback callback, IScanCallback mIScanCallback) {
		scanStatus = 2;
		// Cleared so that only a measure-prepared status arriving after this call counts as
		// connected.
		isConnect = false;
		BleLog.e(TAG, "connectDevice bod ");
		this.callback = callback;
		this.mIScanCallback = mIScanCallback;

		mhealthApp = ApiManager.getInstance(mContext);
		mhealthApp.setListeners(this, this, this);

		// If a prepared status sets isConnect again during the 2 s wait, success is reported at
		// once and the client is stopped; otherwise the polling loop runs in connect mode, type 2.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isConnected()) {
					if (callback != null) {
						callback.onConnectSuccess(null, 2);
						callback.onServicesDiscovered(null, 3);
					}

					mhealthApp.stop();
				} else {
					scane37bp(0, 2);
				}
			}
		}, 2 * 1000);
	}

	@Override
	public boolean isConnected() {
		return isConnect;
	}

	@Override
	public void enableNotificationOfCharacteristic(
			IDeviceCallback mIDeviceCallback) {
		// Each IDeviceCallback method here only stores the callback; onResultDataChanged later
		// sends results to the last one stored.
		this.mIDeviceCallback = mIDeviceCallback;
	}

	@Override
	public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
		this.mIDeviceCallback = mIDeviceCallback;
	}

	@Override
	public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
		this.mIDeviceCallback = mIDeviceCallback;
	}

	@Override
	public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
		this.mIDeviceCallback = mIDeviceCallback;
	}

	@Override
	public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {
		this.mIDeviceCallback = mIDeviceCallback;
	}

	@Override
	public void scanBluetooth(IScanCallback mIScanCallback, long scanPeriod) {
		this.mIScanCallback = mIScanCallback;
		BleLog.e(TAG, "scanBluetooth");

		// scanPeriod is ignored; the scan lasts as long as the polling loop, about 40 s unless a
		// prepared status ends it sooner.
		scane37bp(0, 1);
	}

	/**
	 * Each round waits 3 s, starts the client, checks isConnect 5 s later and recurses with
	 * attempt + 1. From attempt 0, rounds 0 to 4 run, and the check of round 4, at about 40 s,
	 * reports the outcome: type 1 hands mScanDeviceLists to the scan callback, type 2 reports a
	 * connect failure. Once isConnect is true, no further round is posted and nothing is reported
	 * from here.
	 */
	private void scane37bp(final int attempt, final int type) {
		BleLog.e(TAG, "scane37bp " + attempt);
		mhealthApp = ApiManager.getInstance(mContext);
		mhealthApp.setListeners(this, this, this);

		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mhealthApp.start();

				// 轮询扫描蓝牙设备
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isConnected() && attempt < 4) {
							scane37bp(attempt + 1, type);
						} else if (!isConnected() && attempt >= 4) {
							if (type == 1 && mIScanCallback != null) {
								mIScanCallback.onScanResult(mScanDeviceLists);
							} else if (type == 2 && callback != null) {
								callback.onConnectFailure(null);
							}
						}
					}
				}, 1000 * 5);
			}
		}, 3000);
	}

	@Override
	public void stopScanBluetooth() {
		// Rounds already posted by scane37bp are cancelled here and the client is stopped.
		mainHandler.removeCallbacksAndMessages(null);
		// The removal also drops the delayed client stop posted by onConnectStatusChanged; this
		// direct stop call covers it.
		mhealthApp.stop();
		scanStatus = 0;
		BleLog.e(TAG, "stopScanBluetooth 1 ");
	}

	@Override
	public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] buffer) {
		this.mIDeviceCallback = mIDeviceCallback;
	}

	@Override
	public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] buffer) {
		this.mIDeviceCallback = mIDeviceCallback;
	}

	@Override
	public void setDevice(String device, String address) {
		super.setDevice(device, address);
		BleLog.e(TAG, "deviceName   " + device);
		BleLog.e(TAG, "deviceMac  " + address);

		setDeviceName(device);
		setDeviceMac(address);
	}

	@Override
	public void setDeviceName(String deviceName) {
		super.setDeviceName(deviceName);
		this.deviceName = deviceName;
	}

	@Override
	public void setDeviceMac(String deviceMac) {
		super.setDeviceMac(deviceMac);
		this.deviceMac = deviceMac;
	}

	@Override
	public void onProcessDataChanged(int dataType, int value) {
	}

	@Override
	public void onResultDataChanged(int stateType, int low, int high) {
		// The three values go out under the keys shown, with deviceType 3, as a result with code 0
		// and flag true. A result arriving before any IDeviceCallback is stored is only logged.
		HashMap<String, String> maps = new HashMap<String, String>();
		JSONObject entity = new JSONObject();
		try {
			entity.put("deviceType", 3);
			entity.put("gaoya", stateType);
			entity.put("diya", low);
			entity.put("xinlv", high);
			BleLog.e(TAG, "onResultDataChanged " + entity.toString());
			if (mIDeviceCallback != null) {
				mIDeviceCallback.onParseCallback(0, entity.toString(), true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onExceptionOcurred(MonitorException e) {
	}

	@Override
	public void onConnectStatusChanged(ConnectStatus status, String sn) {
		// Only STATUS_MEASURE_PREPARED changes state; every other status is just logged below.
		switch (status) {
			case STATUS_MEASURE_PREPARED:
				BleLog.d("Bluetooth37Service", "---已经成功连接可以测量！---" + sn);

				// An empty deviceMac means scan mode, and the serial number is reported as the
				// found id. Otherwise only a matching serial reports success. isConnect is set
				// only in these two cases.
				if (TextUtils.isEmpty(deviceMac)) {
					isConnect = true;
					// 返回扫描
					HashMap<String, String> maps = new HashMap<>();
					maps.put("id", sn);

					if (mIScanCallback != null) {
						mIScanCallback.onScanResultId(maps);
					}

				} else if (deviceMac.equals(sn)) {
					// equals on a null sn returns false, so a status without a serial never counts
					// as a match.
					isConnect = true;
					if (callback != null) {
						callback.onConnectSuccess(null, 2);
						callback.onServicesDiscovered(null, 3);
					}

					// The success callbacks fire first and the client is stopped 1 s later on the
					// main looper, unless stopScanBluetooth cancels that first.
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mhealthApp.stop();
						}
					}, 1 * 1000);
				}

				break;
			default:
				break;
		}

		BleLog.d("Bluetooth37Service", "---连接状态！---" + status.toString());
	}
}
