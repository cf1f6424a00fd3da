/*
 * Wraps a GlucoseScanner and the GlucoseReader it returns, running each scan and each connect on a
 * new background thread, so every callback from those paths fires off the main thread. Scanning
 * reports the reader's device address as the found id. Connecting first closes any earlier scan or
 * reader, then reports success, reads the stored records and sends the first one as JSON to the
 * stored IDeviceCallback. connectState is set only once startScan2 returns, and it is cleared by
 * any close or failure.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.exception.ConnectException;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.sdk.glucose.GlucoseException;
import com.sdk.glucose.GlucoseReader;
import com.sdk.glucose.GlucoseScanner;
import com.sdk.glucose.LoggingStatusListener;
import com.sdk.glucose.ReadingRecord;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 封装血糖设备的操作方法
 */
public class DiebetesPlusSdkInfo extends DeviceInfo {
	/**
	 * Created in the constructor and never replaced, so the null checks on it pass after
	 * construction.
	 */
	private GlucoseScanner mDiebetesPlusService;
	/**
	 * Reader from the latest startScan2; closing it through stopScanBluetooth or
	 * closeBluetoothGatt also clears connectState.
	 */
	private GlucoseReader mDiebetesPlus;

	private String 				deviceName 		= "TANGPLUS_CODE";
	private String 				deviceMac 		= "";
	private boolean 				connectState;
	private MMBleGattCallback 	callback;
    private IScanCallback 		mIScanCallback;
    private IDeviceCallback 		mIDeviceCallback;
    
    private int						scanStatus 		= 0;
    
    /** 构造函数
	 */
	public DiebetesPlusSdkInfo(Context context) {
		this(context, null);
	}
    
	/** 构造函数
	 */
	public DiebetesPlusSdkInfo(Context context, MMBluetooth bluetooth) {
		super(context,bluetooth);
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);
		
		mDiebetesPlusService = new GlucoseScanner();
	}
	
    @Override
	public String parse(int UUID_TYPE, String value) {
		// Always null; readings are sent from connectTangPlus instead.
		return null;
	}
	
	 @Override
    public void closeBluetoothGatt() {
		// Reports a connect failure with ConnectException(null, 0) to any stored connect callback,
		// even when no connection was made, then closes the reader.
		if(mDiebetesPlusService != null){
			mDiebetesPlusService.stopScanning();
			if (callback != null) {
				BleLog.i(TAG, "closeBluetoothGatt  onConnectFailure=======");
				callback.onConnectFailure(new ConnectException(null, 0));
			}
		}
		
		if(mDiebetesPlus != null){
			mDiebetesPlus.close();
			connectState = false;
		}
    }
	
    @Override
    public void connectDevice(final MMBleGattCallback callback , IScanCallback mIScanCallback) {
    	scanStatus = 2;
    	BleLog.e(TAG, "connectDevice bod ");
        this.callback = callback;
        this.mIScanCallback = mIScanCallback;
        
        connectTangPlus();
    }
    
    public void connectTangPlus() {
    	// Closes a reader left from an earlier scan and clears connectState before a new
    	// startScan2 replaces it.
    	stopScanBluetooth();
    	new Thread(new Runnable() {
			@Override
			public void run() {
				BleLog.i(TAG, "connectTangPlus======");
		        try {
		        	mDiebetesPlusService.initialize(mContext);
		        	mDiebetesPlus = mDiebetesPlusService.startScan2();
					connectState = true;
		        	// callback is used without a null check on this thread, so connectDevice must
		        	// receive a non-null one or the thread ends with a NullPointerException.
		        	callback.onConnectSuccess(null, 2);
			        callback.onServicesDiscovered(null, 3);
					
					mDiebetesPlus.setProgressCallback(new LoggingStatusListener());
					mDiebetesPlusService.stopScanning();
					List<ReadingRecord> readingRecords = mDiebetesPlus.readData2();
					String glucoseValue = "";
					String time = "";
					// Only the first record is sent. Example: getNumber() of 560 gives 560 / 100f
					// = 5.6, sent as the string "5.6", with time as the record date in epoch
					// milliseconds. With no records both strings stay empty and are still sent.
					if(readingRecords != null && readingRecords.size() > 0){
						ReadingRecord readingRecord = readingRecords.get(0);
						BleLog.i(TAG, "bg last value=======" + readingRecord.getNumber() / 100f);
						BleLog.i(TAG, "bg last time=======" + readingRecord.getDate().getTime());
						
						glucoseValue =  readingRecord.getNumber() / 100f + "";
						time =  readingRecord.getDate().getTime() + "";
					}
					
					if(mIDeviceCallback != null){
						JSONObject entity = new JSONObject();
						try {
							entity.put("deviceType", 4);
							entity.put("glucoseValue", glucoseValue);
							entity.put("time", time);
							entity.put("needTime", true);
							if (mIDeviceCallback != null) {
								mIDeviceCallback.onParseCallback(0, entity.toString(), true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (GlucoseException e) {
					e.printStackTrace();
					BleLog.i(TAG, "DiebetesPlusException=======" + e);
					connectState = false;
					callback.onConnectFailure(null);
				}
			}
		}).start();
    }

    /**
     * 是否连接上设备
     */
    @Override
    public boolean isConnected() {
    	return connectState;
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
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
    	// scanPeriod is ignored; the scan ends when startScan2 returns a reader or throws.
    	scanTangPlus();
    }
    
    public void scanTangPlus() {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				BleLog.i(TAG, "scanBluetooth======");
		        try {
		        	mDiebetesPlusService.initialize(mContext);
		        	mDiebetesPlus = mDiebetesPlusService.startScan2();
		        	
					if(mIScanCallback != null){
						HashMap<String,String> maps = new HashMap<String,String>();
						// A scan that finds a reader reports only its address; the reader stays
						// open and connectState stays false.
						maps.put("id", mDiebetesPlus.getDeviceAddress());
						mIScanCallback.onScanResultId(maps);
					}
				} catch (GlucoseException e) {
					e.printStackTrace();
					if(mIScanCallback != null){
						// On failure the scan callback gets mScanDeviceLists, which nothing in
						// this class fills.
						mIScanCallback.onScanResult(mScanDeviceLists);
					}
				}
			}
		}).start();
    }

    @Override
    public void stopScanBluetooth() {
		scanStatus = 0;
     	BleLog.e(TAG, "stopScanBluetooth 1 ");
     	// Also closes any open reader, so a connection made by connectTangPlus ends here too.
     	if(mDiebetesPlusService != null){
     		mDiebetesPlusService.stopScanning();
     	}
     	
     	if(mDiebetesPlus != null){
     		mDiebetesPlus.close();
     		connectState = false;
     	}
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
}
