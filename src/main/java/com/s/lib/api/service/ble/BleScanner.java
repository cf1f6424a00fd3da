/*
 * Relays a lower-level scanner's callbacks to one ScanListener. startScan builds a map from known
 * device MAC bytes to device type, keeping only types in the filter list. It hands that map, the
 * listener's excluded MACs and itself to a new lower-level scanner, which reports back through
 * setStatus and setDevice. Statuses 1, 2 and 3 become a SCAN_STATE_NONE event with a null device;
 * any other status is dropped.
 */
package com.s.lib.api.service.ble;

import com.s.device.convert.DeviceConverter;
import com.s.a.model.IntListProvider;
import com.s.a.model.IntListSource;
import com.s.ble.callback.StatusListener;
import com.s.sdk.ble.comm.device.BleDevice;
import com.s.lib.transport.conn.device.KnownDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes scan callbacks to a single ScanListener. listener is unset until startScan runs,
 * so callbacks must not arrive before then.
 */
public class BleScanner implements StatusListener, ScanStarter {

	private ScanListener  listener;
	private IntListSource deviceFilter = new IntListProvider();

	private com.s.a.a.ble.BleScanner scanner;

	@Override
	public void setStatus(int status) {
		switch (status) {
			case 1:
			case 2:
			case 3:
				listener.onScan(null, ScanListener.SCAN_STATE_NONE);
				break;
		}
	}

	@Override
	public void setDevice(BleDevice device) {
		// Each found device is converted to a MeldavexDevice before the listener sees it.
		listener.onScan(DeviceConverter.fromBean(device), ScanListener.SCAN_STATE_FOUND);
	}

	@Override
	public void startScan(ScanListener scanListener) {
		if(scanListener == null){
			throw new IllegalArgumentException("IScanListener is null!");
		}
		this.listener = scanListener;
		// Each call builds a new scanner and rebuilds the map, so it reflects the KnownDevice list
		// at that moment.
		scanner = new com.s.a.a.ble.BleScanner(buildMacTypeMap(), scanListener.exceptMac(), this);
		scanner.startScan();
	}

	public static ScanStarter create() {
		return new BleScanner();
	}

	private Map<byte[], Integer> buildMacTypeMap() {
		Map<byte[], Integer> map = new HashMap<>();
		List<KnownDevice> known = KnownDevice.getAll();
		List<Integer> filters = deviceFilter.getInts();
		for (KnownDevice device : known) {
			// Only filtered types are kept. For example, with filter [1] and known devices of
			// types 1 and 2, only the type-1 MAC enters the map.
			if (filters.contains(device.getType())) {
				map.put(device.getMac(), device.getType());
			}
		}
		return map;
	}


}
