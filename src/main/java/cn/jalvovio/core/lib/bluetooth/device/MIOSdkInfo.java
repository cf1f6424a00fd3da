/*
 * Adapts a vendor BLE watch SDK to the DeviceInfo contract, so callers can scan, connect and
 * receive readings through the same callbacks as other devices. A scan either collects every named
 * device into mScanDeviceLists when deviceMac is empty, or looks for the one device whose address
 * equals deviceMac and connects to it. After a connection, a background thread issues timed record
 * requests, and the SDK listeners turn heart rate and daily activity into JSON strings passed to
 * mIDeviceCallback.onParseCallback. The fields deviceMac, deviceName, find, scanStatus, callback,
 * mIScanCallback and mMIODeviceConnection are shared between the public methods and the listeners.
 * mIDeviceCallback must be set through one of the IDeviceCallback methods before records arrive,
 * because the listeners call it without a null check.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.exception.ConnectException;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.lorberia.sdk.ble.device.BikeSensorListener;
import com.lorberia.sdk.ble.device.BikeState;
import com.lorberia.sdk.ble.device.g;
import com.lorberia.sdk.ble.device.h;
import com.lorberia.sdk.ble.device.k;
import com.lorberia.sdk.ble.device.l;
import com.lorberia.sdk.ble.device.o;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MIO设备
 *
 */
public class MIOSdkInfo extends DeviceInfo {

	/**
	 * Starts as "MIO" and is replaced by setDeviceName or by a non-empty advertised name on a
	 * match; its "FUSE" suffix picks which record request runs after connecting.
	 */
	private String deviceName = "MIO";// 设备的名称
	/**
	 * Empty means a scan lists every named device; non-empty means a scan connects only to the
	 * device whose address equals this string exactly (case-sensitive String.equals).
	 */
	private String deviceMac = "";// 设备的MAC地址
    //判断是否找到需要的设备
	private boolean find = false;
	//手动释放连接
	private boolean isManualReconnect = false;
    /**
     * Heart rate taken from the first qualifying workout or Alpha2 record.
     */
    private int HR = 0;
	/**
	 * Reused by every onGetTodayADLRecord call: keys are overwritten rather than the object being
	 * rebuilt, so a call with a null record re-sends the previous values, or "{}" before the first
	 * record.
	 */
	private JSONObject jsonObject = new JSONObject();

	/**
	 * Obtained once in the constructor; scan events for this object arrive through
	 * mioDeviceScanCallback, which the constructor registers on it.
	 */
	private l mioDeviceManager;

	/**
	 * Read only in OnScanCompleted_MIO to decide between doing nothing, reporting a connect
	 * failure, and delivering scan results.
	 */
	private int scanStatus = 0;   // 0 未进行扫描   1 扫描所有设备   2  连接扫描
	/**
	 * Set only by connectDevice and used by the connection listeners and the scan-completion
	 * failure path.
	 */
	private MMBleGattCallback callback;
	private IScanCallback mIScanCallback;

	public MIOSdkInfo(Context context) {
		this(context, null);
	}

	/**
	 * Goes through the overridden setters, so the superclass and the local deviceName and
	 * deviceMac start out equal.
	 */
	public MIOSdkInfo(Context context, MMBluetooth mBluetooth) {
		super(context, mBluetooth);
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);
		mioDeviceManager = l.c();
		// Instance field initializers run before this constructor body, so mioDeviceScanCallback
		// is already non-null when it is registered here.
		mioDeviceManager.a(mioDeviceScanCallback);
	}

	/**
	 * 扫描回调
	 */
	l.a_2 mioDeviceScanCallback = new l.a_2() {

		@Override
		public void OnBluetoothClosed_MIO() {// 蓝牙关闭
			BleLog.e(TAG, "OnBluetoothClosed_MIO ");
			// The context given to the constructor must be an Activity for this branch, or the
			// cast throws ClassCastException.
			mioDeviceManager.a((Activity) mContext);
		}

		/**
		 * 返回发现的设备
		 */
		@Override
		public void OnDeviceFound_MIO(String name, String address, String deviceUID, String device, String dfuType, int rssi) {
			BleLog.e(TAG, "OnDeviceFound_MIO ");
			BleLog.e(TAG, "name " + name + " address " + address + " deviceUID " + deviceUID + " device " + device + " dfuType " + dfuType + " rssi " + rssi);
			// In list mode each named device is stored under name + ":" + address, so seeing the
			// same device again replaces its entry with the latest rssi. Devices with an empty
			// name are skipped, and the "device" key always holds null while the raw device string
			// goes under "deviceString".
			if (TextUtils.isEmpty(deviceMac)) {
				if (!TextUtils.isEmpty(name)) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("device", null);
					map.put("name", name);
					map.put("mac", address);
					map.put("deviceUID", deviceUID);
					map.put("dfuType", dfuType);
					map.put("rssi", rssi);
					map.put("deviceString", device);
					BleLog.d(TAG, "device: " + name + "  mac: " + address);
					mScanDeviceLists.put(name + ":" + address, map);
				}
			} else {
				// Setting find here makes OnScanCompleted_MIO skip both the result delivery and
				// the failure report for this scan.
				if (deviceMac.equals(address)) {
					find = true;
					// A non-empty advertised name replaces the configured one. The FUSE check after
					// connecting and the MIOUP/ALPHA2_OTA check below both read this value.
					if (!TextUtils.isEmpty(name)) {
						deviceName = name;
					}
					BleLog.e(TAG, "找到需要连接的设备在，准备连接*****************************" + address);
					BleLog.e(TAG, "找到需要连接的设备在，准备连接*****************************" + name);
					// This connection object is what isConnected, closeBluetoothGatt and
					// connectDevice later act on; it stays null until a matching address is seen.
					mMIODeviceConnection = mioDeviceManager.a(name, address);
					if (!TextUtils.isEmpty(deviceUID) && mMIODeviceConnection != null) {
						mMIODeviceConnection.a(deviceUID);
					} else {
						mMIODeviceConnection.a((String) null);
					}
					// Checked after the name update above, for example "MIOUP-1" or "X ALPHA2_OTA"
					// pass true while "MIO FUSE" passes false.
					if (deviceName.startsWith("MIOUP")||deviceName.endsWith("ALPHA2_OTA")) {
						mMIODeviceConnection.f(true);
					}else{
						mMIODeviceConnection.f(false);
					}
					// All six listeners are registered before the call with mContext, so none is
					// missing when that call runs.
					mMIODeviceConnection.a(mioDeviceCallBack);
					mMIODeviceConnection.a(mioBikeSensorCallBack);
					mMIODeviceConnection.a(mioDeviceConnectionCallback);
					mMIODeviceConnection.a(mioDeviceHRMCallback);
					mMIODeviceConnection.a(mioDeviceRSSICallback);
					mMIODeviceConnection.a(mioDeviceBatteryCallback);
					mMIODeviceConnection.a(mContext);
					// The same call stopScanBluetooth makes, issued once the target has been
					// found.
					mioDeviceManager.d();
				}
			}

		}

		/**
		 * 扫描之后的回调返回
		 */
		@Override
		public void OnScanCompleted_MIO() {
			BleLog.e(TAG, "OnScanCompleted_MIO "+mIScanCallback);
			// With no scan callback or a found target nothing happens. Otherwise scanStatus 0
			// (stopped) does nothing, a set deviceMac with status 2 (from connectDevice) reports
			// onConnectFailure, and status 1 or an empty deviceMac delivers the collected map. For
			// example, scanBluetooth with a MAC set still gets a list rather than a failure.
			if(null != mIScanCallback) {
				BleLog.e(TAG, "OnScanCompleted_MIO  1");
                if(!find) {
                	BleLog.e(TAG, "OnScanCompleted_MIO  2");
					if (MIOSdkInfo.this.scanStatus == 0) {
						BleLog.e(TAG, "OnScanCompleted_MIO  3");
					} else if (!TextUtils.isEmpty(deviceMac) && MIOSdkInfo.this.scanStatus != 1) {
                        BleLog.e(TAG, "OnScanCompleted_MIO  5");
                        callback.onConnectFailure(new ConnectException(null, 0));
					} else {
						BleLog.e(TAG, "OnScanCompleted_MIO  4");
						mIScanCallback.onScanResult(mScanDeviceLists);
					}
				}
			}
		}
	};

	/**
	 * 设备连接回调
	 */
	private h.c mioDeviceConnectionCallback = new h.c() {

		@Override
		public void OnBluetoothClosed_MIO(String mac, String name) {
			BleLog.e(TAG, "OnBluetoothClosed_MIO");
		}

		@Override
		public void OnDeviceConnected_MIO(String mac, String uid) {
			BleLog.e(TAG, "OnDeviceConnected_MIO");
			UID = uid;
			//回调连接设备成功
			callback.onConnectSuccess(null, BluetoothProfile.STATE_CONNECTED);
			// Both calls pass a null gatt, so receivers must not rely on it for this device.
			callback.onServicesDiscovered(null, 3);

			// Runs on its own thread so the sleeps do not block the SDK's callback thread: about 1
			// s, then z(), 3 s later the FUSE or Alpha2 record request, and 12 s after that S(),
			// roughly 16 s in all.
			new Thread() {
				public void run() {
					super.run();
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					BleLog.e(TAG, "RestHRTakeMeasurement_MIO");

					BleLog.e(TAG, "GetTodayADLRecord_MIO");
					mMIODeviceConnection.z();// 请求获取今天的必要数据，包括步数、卡路里 等
					try {
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// deviceName may be the advertised name copied in OnDeviceFound_MIO, not the
					// one set by the caller.
					if (deviceName.endsWith("FUSE"))
						BleLog.e(TAG, "GetWorkoutRecord_MIO " + mMIODeviceConnection.d(false));
					else {
						BleLog.e(TAG, "GetAlpha2Record_MIO " + mMIODeviceConnection.e(false));// 手表同步历史记录
					}

					try {
						sleep(12000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		            mMIODeviceConnection.S();

				};
			}.start();
		}
		@Override
		public void OnDeviceDisconnected_MIO(String mac, String deviceName) {
			BleLog.e(TAG, "OnDeviceDisconnected_MIO");
			if(null != callback) {
                // connectDevice raises isManualReconnect while it closes and reopens on purpose,
                // so that disconnect is not reported as a failure.
                if(!isManualReconnect) {
                    callback.onConnectFailure(new ConnectException(null, 0));
                }
            }
		}
	};

	/**
	 * 设备命令模式回调
	 */
	private g mioDeviceCallBack = new g() {

		// This counter is shared by onGetAlpha2Record and onGetWorkoutRecord and is never reset.
		// So the heart rate is sent only for the first qualifying record over this object's life.
		private int WorkoutRecordNumber = 0;

		/**
		 * 返回RTC时间
		 */
		@Override
		public void onGetRTCTime(o.v rtcTime, byte respCode) {
			BleLog.e(TAG, "onGetRTCTime");
		}

		/**
		 * 返回DeviceStatus
		 */
		@Override
		public void onGetDeviceStatus(byte alpha2Support, o.k deviceStatus) {
			BleLog.e(TAG, "onGetDeviceStatus");
		}

		@Override
		public void OnSyscDeviceSensorData_MIO(int count, o.j sensorData) {
			BleLog.e(TAG, "OnSyscDeviceSensorData_MIO");
		}

		/**
		 * 返回DeviceName
		 */
		@Override
		public void onGetDeviceName(String deviceName, byte respCode) {
			BleLog.e(TAG, "onGetDeviceName");
		}

		/**
		 * 记录实时数据返回
		 */
		@Override
		public void onGetTodayADLRecord(o.c record, byte respCode) {
			BleLog.e(TAG, "onGetTodayADLRecord " + respCode);
			// The log labels pair a with steps, c with calories, d with rmr and b with distance.
			if (record != null) {
				BleLog.e(TAG, "onGetTodayADLRecord  " + record.toString());
				BleLog.e(TAG, "onGetTodayADLRecord " + record.toString());
				BleLog.e(TAG, "onGetTodayADLRecord step " + record.a);
				BleLog.e(TAG, "onGetTodayADLRecord calorie " + (int) record.c);
				BleLog.e(TAG, "onGetTodayADLRecord rmr " + record.d);
				BleLog.e(TAG, "onGetTodayADLRecord dist " + record.b);

				try {
					jsonObject.put("deviceType", 1);
					jsonObject.put("step", record.a);
					// Calories add c and d and divide by 1000, then format with one decimal, e.g.
					// c = 1200 and d = 800 give 2.0 and the string "2.0".
					double calori = (record.c + record.d) / 1000.0;
					BleLog.e(TAG, " calorie ------------ " + (calori / 10));
					jsonObject.put("calorie", new DecimalFormat("0.0").format(calori));
					jsonObject.put("dist", record.b);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Sent even when record is null, carrying whatever jsonObject last held.
			mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
		}

		/**
		 * 设置显示返回
		 */
		@Override
		public void onSetDisplay(byte respCode) {
			BleLog.e(TAG, "onSetDisplay");
		}

		/**
		 * 时间
		 */
		@Override
		public void onSetRTCTime(byte respCode) {
			BleLog.e(TAG, "onSetRTCTime");
		}

		@Override
		public void onGetAlpha2Record(o.g record, short num, short index, byte respCode) {
			BleLog.e(TAG, "onGetAlpha2Record Sync ");
			// A zero count or a null record ends the call before the counter is touched.
			if (num == 0 || record == null) {
				return;
			}
			BleLog.e(TAG, "onGetAlpha2Record  " + (int) record.a.j);
			// Only records whose index has reached num qualify, e.g. with num 5 index 5 counts but
			// index 3 does not.
			if (num <= index) {
				BleLog.e(TAG, "onGetAlpha2Record  11111111111111111111");
				if (record != null && record.a != null) {
					WorkoutRecordNumber++;
					if (WorkoutRecordNumber == 1) {
						HR = record.a.j;
						JSONObject hrObject = new JSONObject();
						try {
							// deviceType 8 is the same marker the live heart rate listener uses,
							// giving for example {"deviceType":8,"HeartRate":72}.
							hrObject.put("deviceType", 8).put("HeartRate", HR);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						BleLog.e(TAG, "onGetAlpha2Record HR  " + HR);
                        mIDeviceCallback.onParseCallback(0, hrObject.toString(), true);
					}
				}
			}
		}

		@Override
		public void onGetWorkoutRecord(o.ak record, short num, short index, byte respCode) {
			BleLog.e(TAG, "onGetWorkoutRecord  " + num + "  " + index + " " + respCode);
			// Follows the same rule as onGetAlpha2Record, but the heart rate comes from record.a.m
			// and shares the same counter.
			if (num == 0) {
				return;
			}
			if (record != null) {
				if (num <= index) {
					if (record != null && record.a != null) {
						WorkoutRecordNumber++;
						if (WorkoutRecordNumber == 1) {
							HR = record.a.m;
							JSONObject hrObject = new JSONObject();
							try {
								hrObject.put("deviceType", 8).put("HeartRate", HR);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mIDeviceCallback.onParseCallback(0, hrObject.toString(), true);
						}
					}
				}
			}

		}

		/**
		 * 发送GPS数据
		 */
		@Override
		public void onSendGpsData(byte respCode) {
			BleLog.e(TAG, "onSendGpsData " + respCode);
		}

		/**
		 * 同步结束
		 */
		@Override
		public void DidEndSYNC(byte respCode) {
			BleLog.e(TAG, "DidEndSYNC");
		}

		/**
		 * 设置用户信息返回
		 */
		@Override
		public void onSetUserInfo(byte respCode) {
			BleLog.e(TAG, "onSetUserInfo");
		}

		/**
		 * 设置每日目标返回
		 */
		@Override
		public void onSetDailyGoal(byte respCode) {
			BleLog.e(TAG, "onSetDailyGoal");
		}

		/**
		 * 设置设备的名称返回
		 */
		@Override
		public void onSetDeviceName(byte respCode) {
			BleLog.e(TAG, "onSetDeviceName");
		}

		/**
		 * 返回用户信息
		 */
		@Override
		public void onGetUserInfo(o.ab userInfo, byte respCode) {
			BleLog.e(TAG, "onGetUserInfo");
		}

		/**
		 * 返回每日目标
		 */
		@Override
		public void onGetDailyGoal(o.p dailyGoal, byte respCode) {
			BleLog.e(TAG, "onGetDailyGoal");
		}

		/**
		 * 返回设备选项
		 */
		@Override
		public void DidGetDeviceOption_MIO(byte respCode, byte option) {
			BleLog.e(TAG, "DidGetDeviceOption_MIO");
		}

		/**
		 * 获取的一天的实时数据
		 */
		@Override
		public void onGetRecordOfDailyADL(o.a_2 record, short num, short index, byte respCode) {
			BleLog.e(TAG, "onGetRecordOfDailyADL  numberOfRecord " + num + "  recordIndex " + index + " respCode " + respCode);
			if (record != null) {
				BleLog.e(TAG, "onGetRecordOfDailyADL " + record.toString());
				BleLog.e(TAG, "onGetRecordOfDailyADL " + (int) record.c);
				BleLog.e(TAG, "onGetRecordOfDailyADL " + (int) record.b);
				BleLog.e(TAG, "onGetRecordOfDailyADL " + (int) record.a);
				BleLog.e(TAG, "onGetRecordOfDailyADL " + record.d);
				BleLog.e(TAG, "onGetRecordOfDailyADL " + (int) record.f);
				BleLog.e(TAG, "onGetRecordOfDailyADL " + record.e);
			}
			// S() is called after every daily record, null or not.
			mMIODeviceConnection.S();
		}

		/**
		 * 返回用户屏幕
		 */
		@Override
		public void onGetUserScreen(o.ae userScreen, byte respCode) {
			BleLog.e(TAG, "onGetUserScreen");

		}

		/**
		 * 返回显示设置
		 */
		@Override
		public void onGetDisplay(o.l dis, byte respCode) {
			BleLog.e(TAG, "onGetDisplay");
		}

		/**
		 * 恢复下下载
		 */
		@Override
		public void onResumeDownLoadTask() {
			BleLog.e(TAG, "onResumeDownLoadTask");
		}

		/**
		 * 重置日常记录返回
		 */
		@Override
		public void onResetTodayADLRecord(byte respCode) {
			BleLog.e(TAG, "onResetTodayADLRecord");
		}

		/**
		 * 设置活动返回
		 */
		@Override
		public void onSetExerciseSetting(byte respCode) {
			BleLog.e(TAG, "onSetExerciseSetting");

		}

		@Override
		public void DidSetMisc1_MIO(byte respCode) {
			BleLog.e(TAG, "DidSetMisc1_MIO");
		}

		/**
		 * 设置选项返回
		 */
		@Override
		public void DidSetDeviceOption_MIO(byte respCode) {
			BleLog.e(TAG, "DidSetDeviceOption_MIO");
		}

		@Override
		public void DidGetSleepTrackList_MIO(List<o.s> sleepTracks, byte respCode) {
			BleLog.e(TAG, "DidGetSleepTrackList_MIO  " + respCode);
		}

		@Override
		public void DidGetMisc1_MIO(o.r misc1Info, byte respCode) {
			BleLog.e(TAG, "DidGetMisc1_MIO");

		}

		@Override
		public void onSendRunCmd_MIO(byte respCode) {
			BleLog.e(TAG, "onSendRunCmd_MIO");

		}

		/**
		 * 删除活动记录
		 */
		@Override
		public void DidDeleteAllActivityRecord_MIO(o.w recordRef, o.e selector, byte respCode) {
			BleLog.e(TAG, "DidDeleteAllActivityRecord_MIO");

		}

		@Override
		public void onAirplaneModeEnable(byte respCode) {
			BleLog.e(TAG, "onAirplaneModeEnable");

		}

		@Override
		public void onSetStrideCali(byte respCode) {
			BleLog.e(TAG, "onSetStrideCali");

		}

		@Override
		public void onGetStrideCali(byte respCode, o.y strideCali) {
			BleLog.e(TAG, "onGetStrideCali");
		}

		/**
		 * 返回数据超时
		 */
		@Override
		public void onSyncRecordTimeOut(int type) {
			BleLog.e(TAG, "onSyncRecordTimeOut");
			;
		}

		@Override
		public void onSetUserScreen(byte respCode) {
			BleLog.e(TAG, "onSetUserScreen");
			;
		}

		@Override
		public void DidSendCMDTimeOut_MIO() {
			BleLog.e(TAG, "DidSendCMDTimeOut_MIO");
		}

		@Override
		public void onGetExerciseSetting(o.h setting, byte respCode) {
			BleLog.e(TAG, "onGetExerciseSetting");
		}

		@Override
		public void onSendCMD(k.a_2 request, byte respCode) {
			BleLog.e(TAG, "onSendCMD");
		}

		/**
		 * 获取总的训练记录
		 * 
		 * @param records
		 *            记录个数
		 */
		@Override
		public void onGetTotalNumbersOfWorkoutRecord(short records, byte respCode) {
			BleLog.e(TAG, "onGetTotalNumbersOfWorkoutRecord " + records);

		}

		@Override
		public void onSyscTimerSenserData_MIO(int type, o.j sensorData) {
			BleLog.e(TAG, "onSyscTimerSenserData_MIO");
		}

		@Override
		public void onDeleteVeloRecord(o.w recordRef, o.e selector, byte respCode) {
			BleLog.e(TAG, "onDeleteVeloRecord");
		}

		@Override
		public void onGetVeloRecord(o.ah record, short num, short index, byte respCode) {
			BleLog.e(TAG, "onGetVeloRecord");
		}

		@Override
		public void onGetVeloDeviceStatus(byte respCode, o.af status) {
			BleLog.e(TAG, "onGetVeloDeviceStatus");
		}

		@Override
		public void onDeleteRecord(o.w recordRef, o.e selector, byte respCode) {
			BleLog.e(TAG, "onDeleteRecord");
		}

		@Override
		public void onDeleteAlpha2Record(o.e selector, byte respCode) {
			BleLog.e(TAG, "onDeleteAlpha2Record");
		}

	};

	/**
	 * 心跳回调
	 */
	private h.d mioDeviceHRMCallback = new h.d() {

		@Override
		public void OnDeviceHRMChanged_MIO(int heart) {
			// Each live reading becomes its own JSON message with deviceType 8, unaffected by the
			// record counter.
			BleLog.e(TAG, "测试心率返回  " + heart);
			JSONObject object = new JSONObject();
			try {
				object.put("deviceType", 8);
				object.put("HeartRate", heart);
				mIDeviceCallback.onParseCallback(0, object.toString(), true);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	private h.f mioDeviceRSSICallback = new h.f() {

		@Override
		public void OnDeviceRSSIChanged_MIO(int bleRssi) {
			BleLog.e(TAG, "OnDeviceRSSIChanged_MIO");
		}
	};

	private h.b_2 mioDeviceBatteryCallback = new h.b_2() {

		@Override
		public void OnDeviceBatteryChanged_MIO(int battery) {
			BleLog.e(TAG, "电量返回  " + battery);
		}

	};

	/**
	 * 自行车蓝牙传感器回调
	 */
	private BikeSensorListener mioBikeSensorCallBack = new BikeSensorListener() {

		@Override
		public void onVeloWorkModeSet(short code) {
			BleLog.e(TAG, "onVeloWorkModeSet");
		}

		@Override
		public void onVeloWorkModeGet(bike.WorkMode mode, bike.BikeType type, velo.VeloStatus status, short code) {
			BleLog.e(TAG, "onVeloWorkModeGet");
		}

		@Override
		public void onNotificationSensorData(short num, int index, int respCode) {
			BleLog.e(TAG, "onNotificationSensorData");
		}

		@Override
		public void onNotificationBikeSpeed(float speed, float extra) {
			BleLog.e(TAG, "onNotificationBikeSpeed");
		}

		@Override
		public void onNotificationBikeCadence(int count) {
			BleLog.e(TAG, "onNotificationBikeCadence");
		}

		@Override
		public void onBikeSensorSetting(short code) {
			BleLog.e(TAG, "onBikeSensorSetting");
		}

		@Override
		public void onBikeSensorScan(int type, int index, short code, short sensorType) {
			BleLog.e(TAG, "onBikeSensorScan");
		}

		@Override
		public void onBikeSensorGetting(BikeState state) {
			BleLog.e(TAG, "onBikeSensorGetting");
		}
	};

	/**
	 * 连接设备
	 */
	@Override
	public void connectDevice(MMBleGattCallback mBleGattCallback, final IScanCallback iScanCallback) {
		// Status 2 makes an unmatched scan completion report onConnectFailure instead of a device
		// list.
		scanStatus = 2;
		BleLog.e(TAG, "connectDevice bod ");
		this.callback = mBleGattCallback;
		this.mIScanCallback = iScanCallback;
		getBluetooth();
		BleLog.e(TAG, "connectDevice mMIODeviceConnection " + mMIODeviceConnection);

		// With an existing live connection it reconnects on a thread: raise isManualReconnect,
		// close, wait 3 s, lower the flag, then call a(mContext) again. Otherwise it starts a scan
		// with the same arguments scanBluetooth uses, with 20 where scanBluetooth passes stopTime
		// / 1000.
		if (isConnected() && mMIODeviceConnection != null) {
			BleLog.e(TAG, "connectDevice isConnected ");
			new Thread() {
				public void run() {
					super.run();
					isManualReconnect = true;
					closeBluetoothGatt();
					try {
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isManualReconnect = false;
					mMIODeviceConnection.a(mContext);
				}
			}.start();
		} else {

			BleLog.e(TAG, "connectDevice bod 2");
			BleLog.e(TAG, "connectDevice bod 扫描 ");
			find = false;
			// Clearing find and the map makes the completion callback judge only this scan.
			mScanDeviceLists.clear();
			mioDeviceManager.a(mContext, 1, 20);
		}

	}

	/**
	 * 扫描设备
	 */
	@Override
	public void scanBluetooth(final IScanCallback scanCallback, final long stopTime) {
		mIScanCallback = scanCallback;
		scanStatus = 1;
		find = false;
		mScanDeviceLists.clear();
		// stopTime is divided before the int cast, so 10000 gives 10 and 1500 gives 1 through
		// integer truncation.
		mioDeviceManager.a(mContext, 1, (int) (stopTime / 1000));

	}

	/**
	 * 解析
	 */
	@Override
	public String parse(int type, String value) {
		// Always null; this device delivers its data through onParseCallback instead of parse.
		return null;
	}

	/**
	 * 断开连接 或者关闭传感器
	 */
	@Override
	public void closeBluetoothGatt() {
		// The SDK connection is closed first, then the shared MMBluetooth GATT, so both are
		// released even when no connection object exists yet.
		if (mMIODeviceConnection != null){
            mMIODeviceConnection.g();
        }
		MMBluetooth mBluetooth = MMBluetooth.getInstance(mContext);
		if (mBluetooth != null) {
			mBluetooth.closeBluetoothGatt();
		}
	}

	/**
	 * 检查蓝牙是否链接
	 */
	@Override
	public boolean isConnected() {
		// False whenever no device has been matched yet; otherwise the answer comes from the
		// connection's h().
		BleLog.e(TAG, "isConnected 0");
		boolean con = false;
		if (mMIODeviceConnection == null)
			con = false;
		else {
			BleLog.e(TAG, "isConnected 1");
			con = mMIODeviceConnection.h();
		}
		return con;
	}

	@Override
	public void readDataFromCharacteristic(IDeviceCallback iDeviceCallback) {
		// These IDeviceCallback methods only store the callback; the data itself arrives later
		// through the SDK listeners above.
		mIDeviceCallback = iDeviceCallback;
	}

	@Override
	public void writeDataToCharacteristic(IDeviceCallback iDeviceCallback, byte[] writeValue) {
		mIDeviceCallback = iDeviceCallback;
	}

	@Override
	public void enableNotificationOfCharacteristic(IDeviceCallback iDeviceCallback) {
		mIDeviceCallback = iDeviceCallback;
	}

	@Override
	public void onServicesDiscovered(IDeviceCallback iDeviceCallback) {
		// Delegates so that this method and enableNotificationOfCharacteristic store the callback
		// the same way.
		enableNotificationOfCharacteristic(iDeviceCallback);
	}

	@Override
	public void readDataFromDescriptor(IDeviceCallback iDeviceCallback) {
		mIDeviceCallback = iDeviceCallback;
	}

	@Override
	public void setDeviceMac(String deviceMac) {
		// Keeps the local copy, which the scan and connect logic read, in step with the
		// superclass.
		super.setDeviceMac(deviceMac);
		this.deviceMac = deviceMac;
	}

	@Override
	public void setDeviceName(String deviceName) {
		super.setDeviceName(deviceName);
		this.deviceName = deviceName;
	}

	@Override
    public void setDevice(String deviceName, String deviceMac) {
		// The overridden setters run after the superclass call, so both copies end up with these
		// values.
		super.setDevice(deviceName,deviceMac);
		BleLog.e(TAG, "deviceName   " + deviceName);
		BleLog.e(TAG, "deviceMac  " + deviceMac);
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);
	}

	@Override
	public void stopScanBluetooth() {
		// Resetting to 0 makes a later OnScanCompleted_MIO do nothing.
		scanStatus = 0;
		BleLog.e(TAG, "stopScanBluetooth 1 ");
		if (mioDeviceManager != null) {
			mioDeviceManager.d();
		}
	}

	@Override
	public void writeDataToDescriptor(IDeviceCallback iDeviceCallback, byte[] writeValue) {
		mIDeviceCallback = iDeviceCallback;
	}

	@Override
	public void enableNotificationOfDescriptor(IDeviceCallback iDeviceCallback) {
		mIDeviceCallback = iDeviceCallback;
	}

	/**
	 * Replaced with the uid passed to OnDeviceConnected_MIO on each connection.
	 */
	private String UID;

	/**
	 * Null until OnDeviceFound_MIO matches deviceMac.
	 */
	private h mMIODeviceConnection;

}
