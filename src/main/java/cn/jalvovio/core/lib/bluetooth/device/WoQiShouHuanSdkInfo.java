/*
 * Connects to a wristband through the Meldavex SDK singleton fetched in the constructor, and
 * reports its step and sleep totals as JSON. The GATT-style read, write and notify overrides only
 * store an IDeviceCallback, and getData later sends its payloads to that callback. scanBluetooth
 * fills mScanDeviceLists and reports it once after ten seconds. connectDevice branches on the SDK
 * connection state. An already connected band goes straight to getData. Otherwise it scans for the
 * stored MAC and runs pairDevice, pair, an optional confirmPair and connect, after which
 * iMeldavexConnListener reports success and starts getData.
 */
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

import com.s.a.f.MeldavexSdk;
import com.s.a.f.b.calc.ExerciseCalculator;
import com.s.a.f.b.calc.model.ExerciseResult;
import com.s.a.f.b.sleep.model.SleepData;
import com.s.device.api.DeviceApi;
import com.s.lib.api.MeldavexDevice;
import com.s.lib.api.service.apdu.model.ScanEntry;
import com.s.lib.api.service.apdu.model.ScanEntryResponse;
import com.s.lib.api.service.ble.ConnectionListener;
import com.s.lib.api.service.ble.MeldavexManager;
import com.s.lib.api.service.ble.ScanListener;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WoQiShouHuanSdkInfo extends DeviceInfo {

	/**
	 * Uses the runtime class's simple name, so a subclass logs under its own name.
	 */
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Bound to the looper of the thread that builds the instance; it carries the 20-second connect
	 * timeout and the 10-second scan report.
	 */
	private Handler handler = new Handler();

	private String deviceName = "WoQiShouHuan";
	
	/**
	 * Compared with each sighting's MAC in connectDevice; starts empty until setDeviceMac or
	 * setDevice stores a real address.
	 */
	private String deviceMac = "";

	private MMBleGattCallback callback;

	private IScanCallback mIScanCallback;

	private IDeviceCallback mIDeviceCallback;

	private MeldavexSdk iMeldavexFunc;

	/**
	 * Toasts go through this main-looper handler, so they can be requested from the SDK and worker
	 * threads that run connStatus and getData.
	 */
	private Handler handlerMain = new Handler(Looper.getMainLooper());
	
	/**
	 * Set to 1 by scanBluetooth, 2 by connectDevice and 0 by stopScanBluetooth.
	 */
	private int scanStatus = 0;

	public WoQiShouHuanSdkInfo(Context context) {
		this(context, null);
	}
	
	public WoQiShouHuanSdkInfo(Context context, MMBluetooth mMBluetooth) {
		super(context, mMBluetooth);
		// The defaults pass through the overridden setters, so the superclass and these fields
		// start with the same name and MAC.
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);

		//Initialize the SDK.
		MeldavexSdk.init(context.getApplicationContext());
		// iMeldavexFunc is assigned only here, and every SDK call in the class goes through it.
		iMeldavexFunc = MeldavexSdk.get();
	}

	/**
	 * Armed for 20 s by the scan branch of connectDevice and removed on the first sighting of the
	 * target MAC; if it fires, the connect callback gets a failure with a null argument.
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
		// Closes both the shared MMBluetooth connection and the SDK link, since this device can be
		// reached through either.
		MMBluetooth mMBluetooth = MMBluetooth.getInstance(mContext);
		if (mMBluetooth != null) {
			mMBluetooth.closeBluetoothGatt();
		}

		iMeldavexFunc.getManager().disconnect();
	}

	/**
	 * Blocks its thread: it sets the device time, reads pedometer entry 1 and, only on status 0
	 * with a callback stored, computes exercise, analyzes sleep and sends two payloads. Otherwise
	 * it sleeps 1 s and recurses, count 0→1→2→3, so there are at most four attempts and then it
	 * stops without reporting.
	 */
	private void getData(int count) {
		BleLog.e(TAG, "getData " + count + " " + mIDeviceCallback);
		DeviceApi deviceApi = iMeldavexFunc.getDeviceApi();
		deviceApi.setTime();
		//Get pedometer data.
		ScanEntryResponse pedRsp = deviceApi.getPedometer(1);
		//Check state.
		if (pedRsp.getStatus() == 0 && mIDeviceCallback != null) {
			//Get the data we want.
			ScanEntry entry = (ScanEntry) pedRsp.getEntries().get(0);
			//Calculate exercise.
			ExerciseCalculator exerciseCalculator = iMeldavexFunc.getExerciseCalculator();
			// Any major value other than 1 or 2 is forced to 1, so it takes the summed-counter
			// branch below; for example 0 becomes 1.
			if (entry.getMajor() != 1 && entry.getMajor() != 2) {
				entry.setMajor(1);
			}
			// Height and weight come from the inherited personBean and scale the distance and
			// calorie results.
			ExerciseResult exercise = exerciseCalculator.calculate(entry, personBean.getHeight(), personBean.getWeight());

			BleLog.e(TAG, " " + exercise.getDistance() + " " + exercise.getCalories());
			BleLog.e(TAG, " " + exercise.getWalkDistance() + " " + exercise.getWalkCalories());
			BleLog.e(TAG, " " + exercise.getRunDistance() + " " + exercise.getRunCalories());

			int step = 0;
			float dist = 0.0f;
			int calorie = 0;

			// Mode 2 takes the step count from getMinor() and a single exercise pair. Otherwise both
			// counters and both exercise pairs are summed; for example, run 3000 and walk 500 give
			// 3500 steps.
			if (entry.getMajor() == 2) {
				step = entry.getMinor();
				dist = exercise.getDistance();
				calorie = exercise.getCalories();
			} else {
				step = entry.getRssi();
				step += entry.getType();
				dist = exercise.getRunDistance() + exercise.getWalkDistance();
				calorie = exercise.getRunCalories() + exercise.getWalkCalories();
			}
			BleLog.e(TAG, "dist  " + dist + " calorie  " + calorie);

			//Get sleep data and parse.
			SleepData sleepData = iMeldavexFunc.getSleepAnalyzer().analyze(deviceApi.getSleepData());
			sleepData.getResultCode();
			int deepSleep = sleepData.getDeepTime();
			int lightSleep = sleepData.getLightTime();

			// The same object is reused, so the second payload is the first with deviceType
			// overwritten to 2 plus the sleep keys; step, calorie and dist appear in both.
			JSONObject feedback = new JSONObject();
			try {
				feedback.put("deviceType", 1);
				feedback.put("step", "" + step);
				// calorie is an int formatted with one decimal, e.g. 120 gives "120.0"; dist 1.26
				// gives "1.3".
				feedback.put("calorie", new DecimalFormat("0.0").format(calorie));
				feedback.put("dist", new DecimalFormat("0.0").format(dist));
				// Send feedback data to MM.
				mIDeviceCallback.onParseCallback(0, feedback.toString(), true);
				BleLog.e(TAG, feedback.toString());

				feedback.put("deviceType", 2);
				feedback.put("deepSleep", deepSleep);
				feedback.put("lightSleep", lightSleep);
				// effectDuration and duration are both deep plus light, e.g. 120 + 240 = 360;
				// takeOff is always 0.
				feedback.put("effectDuration", deepSleep + lightSleep);
				feedback.put("takeOff", 0);
				feedback.put("duration", deepSleep + lightSleep);
				feedback.put("startMinutes", sleepData.getStartMinutes());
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
		if (iMeldavexFunc.getManager().getConnectionState() == 1) {
			new Thread() {
				public void run() {
					super.run();
					// Reports the same codes, 2 then 3, that iMeldavexConnListener uses for status
					// 1, then waits 1 s before reading.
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
		} else if (iMeldavexFunc.getManager().getConnectionState() == 2) {
			handlerMain.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, "请敲击两下手环配对！", Toast.LENGTH_LONG).show();
				}
			});
		} else {
			// The timeout is armed before the scan starts and is cancelled only by a MAC match in
			// onScan.
			handler.postDelayed(scanDeFail, 20 * 1000);
			//Check the special device by mac, and determine whether confirmation is required.
			iMeldavexFunc.getScanner().startScan(new ScanListener() {
				@Override
				public List<String> exceptMac() {
					return null;
				}

				@Override
				public void onScan(final MeldavexDevice meldavex, int status) {
					//Check mac.
					if(meldavex != null && meldavex.getMac().equals(deviceMac)) {
						//Cancel the 20 second connect timeout.
						handler.removeCallbacks(scanDeFail);

						// pairDevice, pair and confirmPair return result codes directly, so the
						// sequence runs on its own thread. 0 means success, and any other code
						// reports onConnectFailure and ends the sequence.
						new Thread() {
							@Override
							public void run() {
								super.run();
								BleLog.d(TAG,"device: " + meldavex.getName() + "  mac: " + meldavex.getMac());
								//Done connect.
								MeldavexManager manager = iMeldavexFunc.getManager();
								// The listener is set before pairing so that the status changes
								// from connect reach iMeldavexConnListener.
								manager.setConnectionListener(iMeldavexConnListener);

								int result = manager.pairDevice(meldavex);
								if (result != 0) {
									BleLog.e("connFuncDemo", "Handshake fail!Code is:"+result);
									mBleCallback.onConnectFailure(null);
								} else {
									BleLog.i("connFuncDemo", "Handshake succ!");
									result = manager.pair();
									if (result != 0) {
										BleLog.e("connFuncDemo", "pair fail!");
										mBleCallback.onConnectFailure(null);
									} else {
										// Only devices whose pair type is PAIR_TYPE_CODE go through the extra
										// confirmation step before manager.connect(meldavex).
										if (meldavex.getPairType() == MeldavexDevice.PAIR_TYPE_CODE) {
											// A fixed confirmation code is sent; a non-zero result
											// returns before connect is called.
											result = manager.confirmPair("5050");
											if (result != 0) {
												BleLog.e("connFuncDemo", "pairConfirm fail!");
												mBleCallback.onConnectFailure(null);
												return;
											} else {
												BleLog.i("connFuncDemo", "pairConfirm succ!");
											}
										}

										// The outcome of connect arrives through connStatus, not
										// through a return code here.
										manager.connect(meldavex);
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
	 * Reacts to status 1 (connected: report, wait 1 s, getData), 2 (pairing toast) and 0
	 * (failure); other values are only logged. It reports through the callback field set by
	 * connectDevice.
	 */
	private ConnectionListener iMeldavexConnListener = new ConnectionListener() {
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
		// Like the read and write overrides below, this only stores the callback; getData sends
		// its payloads to whichever was stored last.
		this.mIDeviceCallback = mIDeviceCallback;
	}

	@Override
	public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
		this.mIDeviceCallback = mIDeviceCallback;
	}

	@Override
	public boolean isConnected() {
		boolean result = false;

		BleLog.e(TAG, "isConnected 0");

		int state = iMeldavexFunc.getManager().getConnectionState();
		// Any state other than 0 counts as connected, including 2, the state that triggers the
		// pairing toast.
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
		// Always null; data reaches the caller through getData's onParseCallback instead.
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

	@Override
	public void scanBluetooth(final IScanCallback mIScanCallback, long arg1) {
		this.mIScanCallback = mIScanCallback;
		scanStatus = 1;
		
		// Each scan starts from an empty map keyed by "name:mac".
		mScanDeviceLists.clear();

		iMeldavexFunc.getScanner().startScan(new ScanListener() {
			@Override
			public List<String> exceptMac() {
				return null;
			}

			@Override
			public void onScan(MeldavexDevice meldavex, int status) {
				if (meldavex == null) {
					return;
				}
				String deviceName = meldavex.getName();
				String deviceMac = meldavex.getMac();
				BleLog.d(TAG,"device: " + deviceName + "  mac: " + deviceMac);

				if (!TextUtils.isEmpty(deviceMac)) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					// The SDK device object is not kept; only its fields are copied into the
					// entry.
					hashMap.put("device", null);
					hashMap.put("name", deviceName);
					hashMap.put("mac", deviceMac);
					hashMap.put("pairtype", meldavex.getPairType());
					hashMap.put("sernum", meldavex.getSn());
					hashMap.put("type", meldavex.getType());
					hashMap.put("typename", meldavex.getTypeName());
					hashMap.put("version", meldavex.getVersion());

					BleLog.d(TAG,"device: " + deviceName + "  mac: " + deviceMac);
					// The first sighting of each key is kept, so later sightings do not update
					// that entry's pairtype, version or other fields.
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
		// The superclass stores the pair, then the overridden setters update both the superclass
		// and the local fields.
		super.setDevice(deviceName, deviceMac);
		BleLog.e(TAG, "deviceName   " + deviceName);
		BleLog.e(TAG, "deviceMac  " + deviceMac);
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);
	}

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
		// Only resets scanStatus and logs.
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
