package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.s.a.f.a_2;
import com.s.lib.api.service.apdu.model.h;
import com.s.lib.api.service.apdu.model.i;
import com.s.lib.api.service.ble.c;
import com.s.a.f.b_2;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter that drives the band through the vendor SDK rather than raw GATT. The read, write and
 * notify overrides only store the callback, and data is pushed from getData once a connection is
 * up.
 */
public class WoQiShouHuanSdkInfo extends DeviceInfo {

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * A Handler built with no Looper binds to the constructing thread's Looper, so this class must
	 * be created on a thread that has one.
	 */
	private Handler handler = new Handler();

	private String deviceName = "WoQiShouHuan";
	
	private String deviceMac = "";

	private MMBleGattCallback callback;

	private IScanCallback mIScanCallback;

	private IDeviceCallback mIDeviceCallback;

	private a_2 iMeldavexFunc;

	private Handler handlerMain = new Handler(Looper.getMainLooper());
	
	private int scanStatus = 0;

	public WoQiShouHuanSdkInfo(Context context) {
		this(context, null);
	}
	
	public WoQiShouHuanSdkInfo(Context context, MMBluetooth mMBluetooth) {
		super(context, mMBluetooth);
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);

		//Initialize the SDK.
		com.s.a.f.c.a(context.getApplicationContext());
		// The SDK is initialised before the function handle is fetched, and every other method
		// goes through this handle.
		iMeldavexFunc = com.s.a.f.c.h();
	}

	/**
	 * Posted for 20 s when a scan for the bound MAC starts. onScan removes it when that MAC is
	 * seen; otherwise the connect attempt is reported as failed.
	 */
	private Runnable scanDeFail = new Runnable() {

		@Override
		public void run() {
			if (callback != null) {
				callback.onConnectFailure(null);
			}
		}
	};

	@Override
	public void closeBluetoothGatt() {
		MMBluetooth mMBluetooth = MMBluetooth.getInstance(mContext);
		if (mMBluetooth != null) {
			mMBluetooth.closeBluetoothGatt();
		}

		iMeldavexFunc.b().b();
	}

	/**
	 * This method blocks the calling thread with Thread.sleep, so it is only called from worker
	 * threads. count starts at 0 and each retry adds 1, so there are at most 4 attempts, 1 s
	 * apart. A missing mIDeviceCallback also takes the retry path.
	 */
	private void getData(int count) {
		BleLog.e(TAG, "getData " + count + " " + mIDeviceCallback);
		com.s.a.f.b.a.a_2 deviceApi = iMeldavexFunc.c();
		deviceApi.e();
		//Get pedometer data.
		i pedRsp = deviceApi.a(1);
		//Check state.
		if (pedRsp.b() == 0 && mIDeviceCallback != null) {
			//Get the data we want.
			h entry = (h) pedRsp.a().get(0);
			//Calculate exercise.
			com.s.a.f.b.c.a_2 exerciseCalculator = iMeldavexFunc.e();
			// Only modes 1 and 2 are handled below. Any other value is forced to 1 before the
			// calculation so that the exercise fields match the else branch.
			if (entry.d() != 1 && entry.d() != 2) {
				entry.d(1);
			}
			com.s.a.f.b.c.a.a_2 exercise = exerciseCalculator.a(entry, personBean.getHeight(), personBean.getWeight());

			BleLog.e(TAG, " " + exercise.a() + " " + exercise.b());
			BleLog.e(TAG, " " + exercise.e() + " " + exercise.f());
			BleLog.e(TAG, " " + exercise.c() + " " + exercise.d());

			int step = 0;
			float dist = 0.0f;
			int calorie = 0;

			// Mode 2 takes the step count from c() and a single exercise pair. Otherwise both
			// counters and both exercise pairs are summed; for example, a()=3000 and b()=500 give
			// 3500 steps.
			if (entry.d() == 2) {
				step = entry.c();
				dist = exercise.a();
				calorie = exercise.b();
			} else {
				step = entry.a();
				step += entry.b();
				dist = exercise.c() + exercise.e();
				calorie = exercise.d() + exercise.f();
			}
			BleLog.e(TAG, "dist  " + dist + " calorie  " + calorie);

			//Get sleep data and parse.
			com.s.a.f.b.e.a.a_2 sleepData = iMeldavexFunc.f().a(deviceApi.c());
			sleepData.g();
			int deepSleep = sleepData.e();
			int lightSleep = sleepData.f();

			JSONObject feedback = new JSONObject();
			try {
				feedback.put("deviceType", 1);
				feedback.put("step", "" + step);
				// calorie is an int, so the "0.0" pattern always adds ".0" (120 becomes "120.0").
				// DecimalFormat uses the default locale, which can change the decimal separator.
				feedback.put("calorie", new DecimalFormat("0.0").format(calorie));
				feedback.put("dist", new DecimalFormat("0.0").format(dist));
				// Send feedback data to MM.
				mIDeviceCallback.onParseCallback(0, feedback.toString(), true);
				BleLog.e(TAG, feedback.toString());

				// The same JSONObject is reused, so the sleep payload still carries step, calorie
				// and dist, with deviceType overwritten to 2.
				feedback.put("deviceType", 2);
				feedback.put("deepSleep", deepSleep);
				feedback.put("lightSleep", lightSleep);
				// effectDuration and duration are both deep plus light sleep; for example, 120 +
				// 240 = 360.
				feedback.put("effectDuration", deepSleep + lightSleep);
				feedback.put("takeOff", 0);
				feedback.put("duration", deepSleep + lightSleep);
				feedback.put("startMinutes", sleepData.a());
				// Send feedback data to MM.
				mIDeviceCallback.onParseCallback(0, feedback.toString(), true);
				BleLog.e(TAG, feedback.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			if (count < 3) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				count++;
				getData(count);
			}
		}
	}

	@Override
	public void connectDevice(final MMBleGattCallback mBleCallback, IScanCallback mIScanCallback) {
		scanStatus = 2;
		BleLog.e(TAG, "connectDevice bod ");
		this.callback = mBleCallback;
		this.mIScanCallback = mIScanCallback;
		getBluetooth();

		//Check device connection state.
		if (iMeldavexFunc.b().d() == 1) {
			// Runs off the calling thread because getData sleeps. The 1 s pause before reading
			// matches the listener path.
			new Thread() {
				public void run() {
					super.run();
					if (mBleCallback != null) {
						mBleCallback.onConnectSuccess(null, 2);
						mBleCallback.onServicesDiscovered(null, 3);
					}
					try {
						sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					getData(0);
				}
			}.start();
		} else if (iMeldavexFunc.b().d() == 2) {
			// Toasts must be shown on the main thread, and connectDevice can be called from any
			// thread.
			handlerMain.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, "请敲击两下手环配对！", Toast.LENGTH_LONG).show();
				}
			});
		} else {
			handler.postDelayed(scanDeFail, 20 * 1000);
			//Check the special device by mac, and determine whether confirmation is required.
			iMeldavexFunc.a().a(new com.s.a.f.b.b.a_2() {
				@Override
				public List<String> exceptMac() {
					return null;
				}

				@Override
				public void onScan(final b_2 meldavex, int status) {
					//Check mac.
					if(meldavex.b().equals(deviceMac)) {
						//Cancel the 20 second connect timeout.
						handler.removeCallbacks(scanDeFail);

						new Thread() {
							@Override
							public void run() {
								super.run();
								BleLog.d(TAG,"device: " + meldavex.a() + "  mac: " + meldavex.b());
								//Done connect.
								com.s.a.f.b.b.b_2 manager = iMeldavexFunc.b();
								// The listener is registered before the handshake so that status
								// changes from this attempt reach it.
								manager.a(iMeldavexConnListener);

								int result = manager.a(meldavex);
								if (result != 0) {
									BleLog.e("connFuncDemo", "Handshake fail!Code is:"+result);
									mBleCallback.onConnectFailure(null);
								} else {
									BleLog.i("connFuncDemo", "Handshake succ!");
									result = manager.a();
									if (result != 0) {
										BleLog.e("connFuncDemo", "pair fail!");
										mBleCallback.onConnectFailure(null);
									} else {
										// Only devices whose e() equals b_2.b go through the extra
										// confirmation step before manager.b(meldavex).
										if (meldavex.e() == b_2.b) {
											result = manager.a("5050");
											if (result != 0) {
												BleLog.e("connFuncDemo", "pairConfirm fail!");
												return;
											} else {
												BleLog.i("connFuncDemo", "pairConfirm succ!");
											}
										}

										manager.b(meldavex);
									}
								}
							}
						}.start();
					}
				}
			});
		}
	}

	/**
	 * Status 1 reports success and reads data after 1 s on a worker thread, 2 prompts a tap, and 0
	 * reports failure. Any other status is only logged. callback is always set by connectDevice
	 * before this listener is registered.
	 */
	private c iMeldavexConnListener = new c() {
		@Override
		public void connStatus(int status) {
			BleLog.e(TAG, "connStatus " + status);

			if (status == 1) {
				callback.onConnectSuccess(null, 2);
				callback.onServicesDiscovered(null, 3);

				new Thread() {
					public void run() {
						super.run();
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						getData(0);
					}
				}.start();
			} else if (status == 2) {
				handlerMain.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, "请敲击两下手环配对！", Toast.LENGTH_LONG).show();
					}
				});
			} else if(status == 0){ //Connect failed.
				callback.onConnectFailure(null);
			}

		}
	};

	@Override
	public void enableNotificationOfCharacteristic(
			IDeviceCallback mIDeviceCallback) {
		this.mIDeviceCallback = mIDeviceCallback;
	}

	@Override
	public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
		this.mIDeviceCallback = mIDeviceCallback;
	}

	/**
	 * Every state other than 0 counts as connected, including 2.
	 */
	@Override
	public boolean isConnected() {
		boolean result = false;

		BleLog.e(TAG, "isConnected 0");

		int state = iMeldavexFunc.b().d();
		if (state != 0) {
			result = true;
		}

		return result;
	}

	@Override
	public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
		enableNotificationOfCharacteristic(mIDeviceCallback);
	}

	@Override
	public String parse(int dataType, String data) {
		return null;
	}

	@Override
	public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
		this.mIDeviceCallback = mIDeviceCallback;
	}

	@Override
	public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {
		this.mIDeviceCallback = mIDeviceCallback;
	}

	/**
	 * Results are delivered once, 10 s after the start, whatever arg1 is. stopScanBluetooth only
	 * resets scanStatus.
	 */
	@Override
	public void scanBluetooth(final IScanCallback mIScanCallback, long arg1) {
		this.mIScanCallback = mIScanCallback;
		scanStatus = 1;
		
		mScanDeviceLists.clear();

		iMeldavexFunc.a().a(new com.s.a.f.b.b.a_2() {
			@Override
			public List<String> exceptMac() {
				return null;
			}

			@Override
			public void onScan(b_2 meldavex, int status) {
				String deviceName = meldavex.a();
				String deviceMac = meldavex.b();
				BleLog.d(TAG,"device: " + deviceName + "  mac: " + deviceMac);

				if (!TextUtils.isEmpty(deviceMac)) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("device", null);
					hashMap.put("name", deviceName);
					hashMap.put("mac", deviceMac);
					hashMap.put("pairtype", meldavex.e());
					hashMap.put("sernum", meldavex.c());
					hashMap.put("type", meldavex.f());
					hashMap.put("typename", meldavex.d());
					hashMap.put("version", meldavex.g());

					BleLog.d(TAG,"device: " + deviceName + "  mac: " + deviceMac);
					// The key is name plus ":" plus MAC, and the first sighting of a pair is kept.
					if (!mScanDeviceLists.containsKey(deviceName + ":" + deviceMac)) {

						mScanDeviceLists.put(deviceName + ":" + deviceMac, hashMap);
					}
				}
			}
		});


		// Report the collected scan results after 10 seconds.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mIScanCallback.onScanResult(mScanDeviceLists);
			}
		}, 10 * 1000);
	}

	@Override
	public void setDevice(String deviceName, String deviceMac) {
		super.setDevice(deviceName, deviceMac);
		BleLog.e(TAG, "deviceName   " + deviceName);
		BleLog.e(TAG, "deviceMac  " + deviceMac);
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);
	}

	/**
	 * Keeps the local copy in step with the superclass, because onScan matches against this field.
	 */
	@Override
	public void setDeviceMac(String deviceMac) {
		super.setDeviceMac(deviceMac);
		this.deviceMac = deviceMac;
	}
	
	@Override
	public void setDeviceName(String deviceName) {
		super.setDeviceName(deviceName);
		this.deviceName = deviceName;
	}

	@Override
	public void stopScanBluetooth() {
		scanStatus = 0;

		BleLog.e(TAG, "stopScanBluetooth 1 ");
	}

	@Override
	public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback,
			byte[] data) {
		this.mIDeviceCallback = mIDeviceCallback;
	}

	@Override
	public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback,
			byte[] data) {
		this.mIDeviceCallback = mIDeviceCallback;
	}
}
