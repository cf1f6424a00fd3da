/*
 * Runs a BLE scan of at most six seconds and reports devices whose advertisement matches one of
 * the keys of scanRecords. A match compares the four bytes after the first zero byte of the scan
 * record with the first four bytes of a key. Each new matching device, unless its address is in
 * filterMacs, is passed to the StatusListener as a BleDevice together with that key's integer. The
 * status reported when the scan ends is 1 or 2 when the timer stops it, depending on whether
 * anything was found, and 3 when stopScan is called.
 */
package com.s.a.a.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.s.a.util.AppContext;
import com.s.ble.callback.StatusListener;
import com.s.sdk.ble.comm.device.BleDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BleScanner {

	private static final Logger LOG = LoggerFactory.getLogger(BleScanner.class.getSimpleName());

	/**
	 * scanner's scan ceiling period, in seconds.<br/>
	 * the scan is stopped automatically after this period
	 */
	private static final int SCAN_PERIOD_SECONDS = 6;

	/**
	 * Keys are byte arrays, which hash by identity, so lookups must use the same array instances
	 * taken from keySet.
	 */
	private Map<byte[], Integer> scanRecords;
	private Set<byte[]> scanRecordKeys;
	/**
	 * Addresses in this list are never reported, even when their advertisement matches.
	 */
	private List<String> filterMacs;

	// found device list
	private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();

	// bluetooth objects
	private BluetoothAdapter bluetoothAdapter;

	// scan tasks
	private ScheduledExecutorService scheduler;

	/**
	 * Scheduled by startScan; it shuts down its own scheduler, so each scan needs a new executor.
	 */
	private Runnable stopScanTask = new Runnable() {
		@Override
		public void run() {
		    LOG.debug("time to stop scan");

			if (scanning) {
				scheduler.shutdown();
				scanning = false;
				bluetoothAdapter.stopLeScan(scanCallback);
				// Status 1 is sent when nothing was found during the scan, status 2 otherwise.
				if (foundDevices.size() == 0) {
					LOG.debug("stop scan, no device");
					if (scanListener != null) {
						scanListener.setStatus(1);
					}
				} else {
					LOG.debug("stop scan, find devices");
					if (scanListener != null) {
						scanListener.setStatus(2);
					}
				}
			}
		}
	};

	/**
	 * Volatile because the scheduler thread, the scan callback and callers all read it.
	 */
	private volatile boolean scanning;
	private StatusListener scanListener;

	public BleScanner(Map<byte[], Integer> scanRecords, List<String> filterMacs,
                      StatusListener scanListener) {
		this.scanRecords = scanRecords;
		// Rejects a null or empty map, since with no keys nothing could ever match.
		if (scanRecords == null || scanRecords.isEmpty()) {
            throw new IllegalArgumentException("scanRecords cannot be empty!");
        }
		scanRecordKeys = scanRecords.keySet();
		this.filterMacs = filterMacs;
		this.scanListener = scanListener;
		scanning = false;
		bluetoothAdapter = ((BluetoothManager) AppContext.getContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/**
	 * 如果与目标广播数据匹配，返回true<br>
	 * 比较第一个0之后的4个字节
	 */
	private boolean matchesRecord(byte[] scanRecord, byte[] filterRecord) {
	    //取得0的位置
	    int offset = 0;
	    // Example: for bytes 02 01 06 00 AA BB CC DD, the first zero is at index 3, so offset is 4
	    // and bytes 4 to 7 are compared. If there is no zero byte, offset stays 0 and the record
	    // never matches.
	    for(int i = 0; i < scanRecord.length; i++) {
	        if (scanRecord[i] == 0) {
	            offset = i + 1;
	            break;
	        }
	    }
        //如果偏移位后的数值与筛选的第一个有重複,开始筛选
		if(offset > 0 && offset + 4 <= scanRecord.length && scanRecord[offset] == filterRecord[0]){
    		int filterIndex = 0;
		    for(int i = offset; i < offset + 4; i++) {
		        if(filterRecord[i - offset] == scanRecord[i]) {
		            filterIndex++;
		        }
		    }
		    // All four bytes must be equal; filterRecord needs at least four bytes.
		    return filterIndex == 4;
		}

		return false;
    }

	public void setScanListener(StatusListener scanListener) {
		this.scanListener = scanListener;
	}

	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			// Devices already reported in this scan are skipped, so each is reported once.
			if (foundDevices.contains(device)) {
				LOG.debug("ble scan,mDeviceList.contains(device)");
				return;
			}

			for (byte[] record : scanRecordKeys) {
				if (matchesRecord(scanRecord, record)) {
					// Excluded devices are not added to foundDevices, so later advertisements from
					// them are checked again.
					if (filterMacs != null && !filterMacs.isEmpty() && filterMacs.contains(device.getAddress())) {
                        return;
                    }

					if (scanListener == null) {
						LOG.error("No scanResListener init!");
					} else {
						BleDevice bleDevice = BleDevice.create(
								device, scanRecords.get(record));
						scanListener.setDevice(bleDevice);
					}

					// The first matching key wins, and the device is recorded even when no
					// listener is set.
					foundDevices.add(device);
					return;
				}
			}
		}
	};

	public boolean startScan() {
		// Clearing here lets devices found in a previous scan be reported again.
		foundDevices.clear();

		if (bluetoothAdapter.isEnabled()) {
			LOG.debug("startLeScan");

			if (bluetoothAdapter.startLeScan(scanCallback)) {
                LOG.debug("scan start successfully");
                scanning = true;
                // A fresh scheduler is created each time, because stopScanTask and stopScan shut
                // the previous one down.
                scheduler = Executors.newSingleThreadScheduledExecutor();
                scheduler.schedule(stopScanTask, SCAN_PERIOD_SECONDS, TimeUnit.SECONDS);
            } else {
				LOG.debug("scan start error");
				return false;
			}

		} else {
			return false;
		}

		return true;
	}

	public void stopScan() {
        if (scanning) {
            LOG.debug("stop stopScanLeDevice");

            if (scheduler != null) {
                // shutdownNow cancels the pending stopScanTask, so a manual stop does not also
                // send status 1 or 2.
                scheduler.shutdownNow();
            }

            scanning = false;
            bluetoothAdapter.stopLeScan(scanCallback);
            foundDevices.clear();

            if (scanListener != null) {
                scanListener.setStatus(3);
            }
        }
	}

	public boolean isScanning() {
	    return scanning;
	}

}
