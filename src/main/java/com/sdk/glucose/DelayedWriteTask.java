/*
 * Writes a GATT characteristic after a fixed pause, running on the scanner's executor so that the
 * repeated status poll is spaced out.
 */
package com.sdk.glucose;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

class DelayedWriteTask implements Runnable {
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;

    DelayedWriteTask(GattCallback callback, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        this.gatt = gatt;
        this.characteristic = characteristic;
    }

    @Override
    public void run() {
        try {
            // The 1500 ms sleep happens on the executor thread, and the value to send must already
            // be set on the characteristic.
            Thread.sleep(1500);
            gatt.writeCharacteristic(characteristic);
        } catch (InterruptedException e) {

        }
    }
}
