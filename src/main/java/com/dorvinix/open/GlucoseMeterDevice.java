/*
 * Drives a Bluetooth LE glucose meter through a bound BluetoothLeService: the constructor binds
 * the service, scanning collects advertisers whose name contains "BJYC", and connectDevice asks
 * the service to connect to the stored MAC. Progress then arrives as broadcasts handled by
 * gattReceiver in order: connected, then services discovered (which turns on notification for
 * characteristics whose UUID contains "2a18"), then data, which is parsed into a reading.
 * gattCallback receives codes 2 and 3 for connection and discovery, and deviceCallback receives
 * the parsed JSON. closeBluetoothGatt undoes the registration and the binding so that a later
 * connectDevice can start again.
 */
package com.dorvinix.open;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.device.DeviceInfo;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血糖仪管理类
 * 
 * @className: GlucoseMeterDevice
 * @classDescription: 血糖仪
 */
public class GlucoseMeterDevice extends DeviceInfo {
	private final String tag = GlucoseMeterDevice.class.getSimpleName();

	/**
	 * Default device name; isDeviceConnected matches bonded devices against this field until
	 * setDevice or setDeviceName replaces it.
	 */
	private String deviceName = "BJYC";// 设备名称
	/**
	 * Address passed to the service's connect; it stays empty until setDevice or setDeviceMac
	 * supplies one.
	 */
	private String deviceMac = "";// 设备Mac
	private Context context;// 上下文
	private BluetoothAdapter bluetoothAdapter;// 蓝牙适配器
	private Handler handler = new Handler();
	private IDeviceCallback deviceCallback;
	private IScanCallback scanCallback;
	private boolean connected = false;
	/**
	 * Last parsed reading in mmol/L, overwritten by each data broadcast that passes the format
	 * check.
	 */
	private float glucoseValue;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private BluetoothLeService bluetoothLeService;
	private ArrayList<ArrayList<BluetoothGattCharacteristic>> serviceCharacteristics;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * 
	 */
	@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
	public GlucoseMeterDevice(Context context, MMBluetooth mMBluetooth) {
		super(context, mMBluetooth);
		this.context = context;
		// Routing the defaults through the overridden setters stores them both here and in the
		// superclass.
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);
		bindLeService();
	}

	/**
	 * 绑定BLE 蓝牙服务
	 */
	private void bindLeService() {
		// 蓝牙服务
		final BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		Intent gattServiceIntent = new Intent(context, BluetoothLeService.class);
		// Binding is asynchronous, so the service reference arrives later in onServiceConnected
		// and serviceBound only records that binding was requested.
		context.bindService(gattServiceIntent, serviceConnection, 1);
		serviceBound = true;
	}

	// 蓝牙服务的绑定回调
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		// 服务绑定完成后被调用
		public void onServiceConnected(ComponentName className,
				IBinder mBinderService) {
			// If connectDevice ran before binding completed, connectToDevice could not connect and
			// left connectPending true; the deferred connection is made here.
			bluetoothLeService = ((BluetoothLeService.LocalBinder) mBinderService)
					.getService();
			BleLog.e(tag, "mBluetoothLeService====" + bluetoothLeService);
			if (!bluetoothLeService.initialize()) {
				BleLog.e(tag, "Unable to initialize Bluetooth");
			}
			// 尝试建立连接.
			if (bluetoothLeService != null && connectPending)
				connectToDevice();
		}

		// With the reference cleared, a later connectToDevice only registers the receiver and
		// keeps the request pending until a new binding arrives.
		public void onServiceDisconnected(ComponentName className) {
			// 服务连接中断.
			bluetoothLeService = null;
		}
	};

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
	public void setDevice(String deviceName, String deviceMac) {
		// Both values are logged and then routed through the overrides, so connectToDevice and
		// isDeviceConnected follow the new device.
		super.setDevice(deviceName, deviceMac);
		BleLog.e(tag, "deviceName   " + deviceName);
		BleLog.e(tag, "deviceMac  " + deviceMac);
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);
	}

	@Override
	public String parse(int deviceType, String rawData) {
		return null;
	}

	@Override
	public void readDataFromCharacteristic(IDeviceCallback ideivceCallback) {
		// Like the other read, write and notification overrides below, this only stores the
		// callback; whichever one ran last decides who receives readings from handleReceivedData.
		deviceCallback = ideivceCallback;
	}

	@Override
	public void readDataFromDescriptor(IDeviceCallback ideivceCallback) {
		deviceCallback = ideivceCallback;
	}

	@Override
	public void writeDataToCharacteristic(IDeviceCallback ideivceCallback,
			byte[] datas) {
		deviceCallback = ideivceCallback;
	}

	@Override
	public void writeDataToDescriptor(IDeviceCallback ideivceCallback,
			byte[] datas) {
		deviceCallback = ideivceCallback;
	}

	/**
	 * 解析获得的数据
	 */
	private void handleReceivedData(String intentrRes) {
		// Expects a hex string whose fourth character from the end is "F", with the reading in the
		// two hex digits just before it; other strings are ignored.
		Log.e(tag, "获得数据+++++" + intentrRes);

		// A string shorter than four characters makes substring throw here, before any check runs.
		if (intentrRes.substring(intentrRes.length() - 4,
				intentrRes.length() - 3).equals("F")) {
			// Float arithmetic keeps one decimal: for a string ending "41F012", "41" parses to 65,
			// and 65.0 / 10 gives 6.5.
			glucoseValue = 1.0f
					* Integer.parseInt(
							intentrRes.substring(intentrRes.length() - 6,
									intentrRes.length() - 4), 16) / 10;
			Log.e(tag, "测量结果为：" + glucoseValue + "mmol/L");
			if (glucoseValue < 0) {
				Log.e(tag, "测量错误,请重新检测！");
			}

			JSONObject rawData = new JSONObject();
			try {
				rawData.put("deviceType", 4);
				rawData.put("glucoseValue", glucoseValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			BleLog.d(tag, "mIDeviceCallback  =" + deviceCallback);
			// Readings parsed before any callback is stored are dropped; the callback gets -1, the
			// JSON text with deviceType 4, and true.
			if (null != deviceCallback) {
				deviceCallback.onParseCallback(-1, rawData.toString(), true);
			}
		}
	}

	/**
	 * 枚举蓝牙服务和特征值
	 * 
	 * @param gattServices
	 */
	@SuppressLint("NewApi")
	@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void enableCharacteristicNotifications(
			List<BluetoothGattService> gattServices) {
		// A null service list means there is nothing to subscribe to.
		if (gattServices == null)
			return;
		String uuid = null;

		// 循环蓝牙服务
		serviceCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
		for (BluetoothGattService gattService : gattServices) {
			uuid = gattService.getUuid().toString();
			Log.e("console", "1 gatt Characteristic" + uuid);
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();
			// 循环特征值
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				uuid = gattCharacteristic.getUuid().toString();// 特征值UUID
				Log.e("console", "2 gatt Characteristic: " + uuid);
				// The test is a substring match on the UUID string; each matching characteristic,
				// in any service, gets notifications enabled and an immediate read through the
				// service.
				if (uuid.contains("2a18")) {
					bluetoothLeService.setCharacteristicNotification(
							gattCharacteristic, true);
					bluetoothLeService.readCharacteristic(gattCharacteristic);
				}
			}
		}
	}

	/**
	 * 扫描回调
	 */
	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String bluetoothName = device.getName();
			Log.i("bluetoothName", "bluetoothName=" + bluetoothName);
			if (bluetoothName != null && bluetoothName.indexOf("BJYC") != -1) {
				final String foundDeviceName = device.getName();
				final String foundDeviceMac = device.getAddress();
				HashMap map = new HashMap<String, Object>();
				map.put("device", device);
				map.put("name", foundDeviceName);
				map.put("mac", foundDeviceMac);
				String uuidStr = foundDeviceName + ":" + foundDeviceMac;
				// Entries are keyed by "name:mac", so repeated advertisements keep the first
				// entry, while scanCallback receives the whole map on every match.
				if (!mScanDeviceLists.containsKey(uuidStr)) {
					mScanDeviceLists.put(uuidStr, map);
				}
				if (null != scanCallback)
					scanCallback.onScanResult(mScanDeviceLists);
			}
		}
	};

	@Override
	public void scanBluetooth(final IScanCallback callback, long timeout) {
		this.scanCallback = callback;
		// The map is cleared here and again in startScan, so results from an earlier scan never
		// carry over.
		mScanDeviceLists.clear();
		startScan();
		// The stop runs on the main looper after timeout milliseconds; it stops the scan and
		// reports the final map even if stopScanBluetooth has already run.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				bluetoothAdapter.stopLeScan(leScanCallback);
				if (null != callback) {
					callback.onScanResult(mScanDeviceLists);
				}
			}
		}, timeout);
	}

	private void startScan() {
		mScanDeviceLists.clear();
		bluetoothAdapter.startLeScan(leScanCallback);
	}

	@Override
	public void stopScanBluetooth() {
		BleLog.e(tag, "stopScanBluetooth 1 ");
		if (bluetoothAdapter != null) {
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
	}

	private static IntentFilter createGattIntentFilter() {
		// These four actions are the strings gattReceiver compares in onReceive, so a new branch
		// there needs its action added here too.
		final IntentFilter fMIntentFilter = new IntentFilter();
		fMIntentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		fMIntentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		fMIntentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		fMIntentFilter
				.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return fMIntentFilter;
	}

	/**
	 * connectPending marks a connect request waiting for the binding; the other two flags keep
	 * registering and unregistering, and binding and unbinding, paired across repeated connect and
	 * close calls.
	 */
	private boolean connectPending = false;
	private boolean receiverRegistered = false;
	private boolean serviceBound = false;

	@Override
	public void connectDevice(MMBleGattCallback gattCallback,
			IScanCallback scanCallback) {
		BleLog.e(tag, "connextDevice deviceMac====" + deviceMac);
		this.gattCallback = gattCallback;
		this.scanCallback = scanCallback;
		// Set first so that onServiceConnected can finish the connection if the service is not
		// bound yet.
		connectPending = true;
		// closeBluetoothGatt unbinds the service; connecting again binds it again.
		if (!serviceBound)
			bindLeService();
		connectToDevice();
		// Probes through hidden framework methods whether a matching bonded device is already
		// connected; if so, the caller hears codes 2 and 3 at once, in addition to the connect
		// request above.
		if (isDeviceConnected()) {
			gattCallback.onConnectSuccess(null, 2);
			gattCallback.onServicesDiscovered(null, 3);
		}

	}

	private void connectToDevice() {
		// 停止蓝牙设备搜索
		bluetoothAdapter.stopLeScan(leScanCallback);

		// 开始注册蓝牙连接服务事件
		if (!receiverRegistered) {
			// Registered before connecting so the connected broadcast is not missed; this only
			// runs after connectDevice has stored gattCallback, which the receiver relies on.
			context.registerReceiver(gattReceiver, createGattIntentFilter());
			receiverRegistered = true;
		}
		Log.d(tag, "mBluetoothLeService===" + bluetoothLeService);
		// Without a bound service, connectPending stays true and onServiceConnected retries.
		if (bluetoothLeService != null) {
			connectPending = false;
			final boolean result = bluetoothLeService.connect(deviceMac);
			Log.d(tag, "Connect request result=" + result);
			// 取消之前特征值的订阅
			if (null != pendingCharacteristic) {
				bluetoothLeService.setCharacteristicNotification(
						pendingCharacteristic, false);
				pendingCharacteristic = null;
			}
		}
	}

	@Override
	public void closeBluetoothGatt() {
		super.closeBluetoothGatt();
		// The flag guards unregistering because unregisterReceiver throws for a receiver that is
		// not registered.
		if (receiverRegistered) {
			context.unregisterReceiver(gattReceiver);
			receiverRegistered = false;
		}
		// Once this is unbound, serviceBound is false and the next connectDevice binds again.
		if (serviceBound) {
			context.unbindService(serviceConnection);
			serviceBound = false;
		}
		// Disconnects before closing; before the service is bound there is nothing to close.
		if (bluetoothLeService == null)
			return;
		// The service disconnects before it closes, and the cleared reference makes later connect
		// calls wait for a new binding.
		bluetoothLeService.disconnect();
		bluetoothLeService.close();
		bluetoothLeService = null;
	}

	private MMBleGattCallback gattCallback;
	private BluetoothGattCharacteristic pendingCharacteristic;
	/**
	 * 接收蓝牙连接状态的广播
	 */
	private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// 1、连接断开
			if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				connected = false;
				Log.e(tag, "蓝牙断开!");
			}
			// 2、连接成功
			else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED"
					.equals(action)) {
				connected = true;
				Log.e(tag, "蓝牙连接成功！----");
				gattCallback.onConnectSuccess(null, 2);

			}
			// 3、已扫描出服务
			else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				// Notifications are requested before gattCallback hears code 3, so the caller is
				// told only after the subscriptions were asked for.
				enableCharacteristicNotifications(bluetoothLeService
						.getSupportedGattServices());
				Log.e(tag, "ACTION_GATT_SERVICES_DISCOVERED");
				gattCallback.onServicesDiscovered(null, 3);
			}
			// 4、接收到蓝牙传输过来的数据
			else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE"
					.equals(action)) {
				// The EXTRA_DATA string is what handleReceivedData slices from its end.
				handleReceivedData(intent
						.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
			}
		}
	};

	/**
	 * 判断是否已有匹配名称的已配对设备处于连接状态
	 * 
	 * @return true已经连接，false未连接
	 */
	@SuppressWarnings("unchecked")
	private boolean isDeviceConnected() {
		// Any reflection failure, such as a missing hidden method, is caught below and reported as
		// not connected.
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			Method method = BluetoothAdapter.class
					.getDeclaredMethod("getConnectionState", null);
			method.setAccessible(true);
			int state = (int) method.invoke(adapter, null);
			Log.i(tag, "state: " + state);
			// Bonded devices are inspected only when the adapter as a whole reports a connected
			// state.
			if (state == BluetoothAdapter.STATE_CONNECTED) {
				Log.i(tag, "BluetoothAdapter.STATE_CONNECTED");
				Set<BluetoothDevice> devices = adapter.getBondedDevices();
				Log.i(tag, "devices:" + devices.size());
				for (BluetoothDevice device : devices) {
					Method isConnectedMethod = BluetoothDevice.class
							.getDeclaredMethod("isConnected", null);
					method.setAccessible(true);
					boolean isConnected = (boolean) isConnectedMethod.invoke(
							device, null);
					if (isConnected) {
						Log.i(tag, "connected: " + device.getName());
						// Returns on the first connected bonded device whose name contains
						// deviceName, and skips connected devices with other names.
						if (device.getName() != null
								&& device.getName().contains(deviceName)) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onServicesDiscovered(IDeviceCallback iDeviceCallback) {
		deviceCallback = iDeviceCallback;
	}

	@Override
	public void enableNotificationOfCharacteristic(IDeviceCallback iDeviceCallback) {
		deviceCallback = iDeviceCallback;
	}

	@Override
	public void enableNotificationOfDescriptor(IDeviceCallback iDeviceCallback) {
		deviceCallback = iDeviceCallback;
	}

}
