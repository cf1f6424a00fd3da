// Stand-in for the com.ble.core BLE helper library (not served): connection events, as the glucose client uses them.
package com.ble.core.connect;

import android.bluetooth.BluetoothGatt;

import com.ble.core.exception.BleOperationException;

public abstract class ConnectCallback {

	public abstract void onConnected(BluetoothGatt gatt, int status);

	public abstract void onFailure(BleOperationException exception);

	public abstract void onServicesDiscovered(BluetoothGatt gatt, int status);
}
