/*
 * Starts a scan that reports to the given listener; BleScanner.create returns one.
 */
package com.s.lib.api.service.ble;

public interface ScanStarter {

	void startScan(ScanListener scanListener);

}
