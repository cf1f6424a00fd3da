/*
 * Adds connect-success, connect-failure and disconnect hooks to the platform GATT callback.
 * MMBluetooth.connect calls these hooks from its own internal callback. onDisConnected is optional
 * and has an empty default.
 */
package cn.jalvovio.core.lib.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import cn.jalvovio.core.lib.bluetooth.exception.ConnectException;

/**
 * 功能：连接过程回调
 */
public abstract class MMBleGattCallback extends BluetoothGattCallback {

    public abstract void onConnectSuccess(BluetoothGatt gatt, int status);

    @Override
    public abstract void onServicesDiscovered(BluetoothGatt gatt, int status);

    public abstract void onConnectFailure(ConnectException exception);

    /**
     * 已连接的设备断开
     */
    public void onDisConnected(BluetoothGatt gatt, int status) {
    }
}
