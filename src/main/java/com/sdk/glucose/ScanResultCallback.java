/*
 * Adapts the android.bluetooth.le ScanCallback to the scanner by passing each result's device to
 * onDeviceFound. callbackType is ignored.
 */
package com.sdk.glucose;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

class ScanResultCallback extends ScanCallback {
    private GlucoseScanner manager;

    ScanResultCallback(GlucoseScanner manager) {
        this.manager = manager;
    }


    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        manager.onDeviceFound(result.getDevice());
    }
}
