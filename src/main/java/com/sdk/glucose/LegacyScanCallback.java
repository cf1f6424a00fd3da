/*
 * Adapts the older BluetoothAdapter.LeScanCallback to the scanner. Each result's device goes to
 * onDeviceFound, and the RSSI and scan record are dropped.
 */
package com.sdk.glucose;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {
    private GlucoseScanner manager;

    LegacyScanCallback(GlucoseScanner manager) {
        this.manager = manager;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        manager.onDeviceFound(device);
    }
}
