/*
 * Opens a GATT connection to a found device with autoConnect off. It wires in a new GattCallback,
 * which uses this task as its route back to the scanner.
 */
package com.sdk.glucose;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

class GattConnectTask implements Runnable {
    final GlucoseScanner manager;
    private BluetoothDevice device;

    GattConnectTask(GlucoseScanner manager, BluetoothDevice device) {
        this.manager = manager;
        this.device = device;
    }

    @Override
    public void run() {
        BluetoothGatt gatt = device.connectGatt(manager.context, false, new GattCallback(this));
        // If the scanner was closed during the connect, the new connection is closed at once
        // instead of being queued and handed to the reader.
        if (manager.closed.get()) {
            try {
                try {
                    gatt.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Throwable ignored) {
            }
        } else {
            manager.gattQueue.offer(gatt);
            manager.reader.setGatt(gatt);
        }
    }
}
