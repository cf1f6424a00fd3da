/*
 * Callback for scan results, plus the MAC addresses to pass to the scanner as exclusions.
 */
package com.s.lib.api.service.ble;

import com.s.lib.api.MeldavexDevice;

import java.util.List;

public interface ScanListener {

	int SCAN_STATE_NONE = 0;

	int SCAN_STATE_FOUND = 1;

	void onScan(MeldavexDevice meldavexDevice, int state);

	List<String> exceptMac();

}
