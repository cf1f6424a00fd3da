// Stand-in for the YC pedometer watch SDK (com.yc.pedometer, vendor SDK, not served): scan listener.
package com.yc.pedometer.sdk;

import android.bluetooth.BluetoothDevice;

public interface d {
    void LeScanCallback(BluetoothDevice device, int rssi);
}
