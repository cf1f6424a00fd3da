// Stand-in for the com.ble.core BLE helper library (not served): result of a characteristic write or indication.
package com.ble.core.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.ble.core.exception.BleOperationException;

public abstract class CharacteristicCallback {

	public abstract void onSuccess(BluetoothGattCharacteristic characteristic);

	public abstract void onFailure(BleOperationException exception);
}
