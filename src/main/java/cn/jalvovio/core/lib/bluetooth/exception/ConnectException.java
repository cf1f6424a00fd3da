/*
 * Connect failure carrying the GATT handle (null when the MAC was rejected before any attempt) and
 * the raw status, which the message repeats: 257 gives "connect failed, gatt status 257".
 */
package cn.jalvovio.core.lib.bluetooth.exception;

import android.bluetooth.BluetoothGatt;

/**
 * 功能：蓝牙连接失败
 */
public class ConnectException extends Exception {
    private final BluetoothGatt gatt;
    private final int gattStatus;

    public ConnectException(BluetoothGatt gatt, int gattStatus) {
        super("connect failed, gatt status " + gattStatus);
        this.gatt = gatt;
        this.gattStatus = gattStatus;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public int getGattStatus() {
        return gattStatus;
    }
}
