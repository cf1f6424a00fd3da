/*
 * Runs on the executor after service discovery and decides from the adapter's model string whether
 * the scan may go on. It takes a single-run slot from manager.counter and holds the reader's
 * stateLock for the whole run. It requests the model characteristic, then waits on
 * characteristicRead until GattCallback.onCharacteristicRead signals or 5000 ms pass. Each outcome
 * that ends the scan signals scanFinished, with READ_ATTR_EXCEPTION set on failure.
 */
package com.sdk.glucose;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.sdk.config.Config;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Model Number String (0x2A24) from the Device Information service (0x180A). It signals
 * the reader's scanFinished when the model is accepted, or with an error when the read fails.
 */
class ReadModelNameTask implements Runnable {
    /**
     * Used only to reach the scanner and the reader through callback.task.manager.
     */
    private GattCallback callback;
    private BluetoothGatt gatt;

    ReadModelNameTask(GattCallback callback, BluetoothGatt gatt) {
        this.callback = callback;
        this.gatt = gatt;
    }


    @Override
    public void run() {
            // Only the caller that finds the counter at 0 goes on; any concurrent run returns
            // here, before the try whose finally releases the lock and slot it never took.
            if (callback.task.manager.counter.getAndIncrement() != 0) {
                callback.task.manager.counter.decrementAndGet();
                return;
            }
            try {
                // stateLock is held through the 5000 ms wait too, so onCharacteristicChanged
                // cannot process notifications until this check ends.
                callback.task.manager.reader.stateLock.lock();
                BluetoothGattService gattService = gatt.getService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"));
                // A missing service or characteristic signals scanFinished with
                // READ_ATTR_EXCEPTION instead of waiting.
                if (gattService == null) {
                    callback.task.manager.reader.setError(ErrorCode.READ_ATTR_EXCEPTION);
                    callback.task.manager.reader.setErrorMessage("获取糖+设备硬件信息(UUID_KEY_MOUDLE_NUMBER_READ)异常(无法取值),建议重新尝试");
                    callback.task.manager.reader.scanFinished.signal();
                    return;
                }
                BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb"));

                if (characteristic == null) {
                    callback.task.manager.reader.setError(ErrorCode.READ_ATTR_EXCEPTION);
                    callback.task.manager.reader.setErrorMessage("获取糖+设备硬件信息(UUID_KEY_MOUDLE_NUMBER_READ)异常(无法取值),建议重新尝试");
                    callback.task.manager.reader.scanFinished.signal();
                    return;
                }
                // The read is asynchronous. The value is valid only after onCharacteristicRead has
                // fired.
                gatt.readCharacteristic(characteristic);

                callback.task.manager.reader.characteristicLock.lock();
                try {
                    // The await result is not checked, so a timeout carries on as if signalled.
                    // The characteristic's value then decides the outcome.
                    callback.task.manager.reader.characteristicRead.await(5000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    //异常描述(无法取值)
                    callback.task.manager.reader.setError(ErrorCode.READ_ATTR_EXCEPTION);
                    callback.task.manager.reader.setErrorMessage("获取糖+设备硬件信息(UUID_KEY_MOUDLE_NUMBER_READ)异常(无法取值),建议重新尝试");
                    callback.task.manager.reader.scanFinished.signal();
                    return;
                } finally {
                    callback.task.manager.reader.characteristicLock.unlock();
                }

                byte[] bytes = characteristic.getValue();
                if (bytes == null) {
                    //异常描述(设备名称为null)
                    callback.task.manager.reader.setError(ErrorCode.READ_ATTR_EXCEPTION);
                    callback.task.manager.reader.setErrorMessage("获取糖+设备硬件信息(UUID_KEY_MOUDLE_NUMBER_READ)异常(设备名称为null),建议重新尝试");
                    callback.task.manager.reader.scanFinished.signal();
                    return;
                }
                // Decoded with the platform default charset.
                String nameFromService = new String(bytes);
                Log.e("modelName", nameFromService);

                if (nameFromService.contains("GLU Mate V")) {
                    // Example: for GLU Mate V2.1, end points at the character after V, so version
                    // is 2 and the scan is released. Version 1 sets no error and sends no signal.
                    int start = nameFromService.indexOf("GLU Mate V");
                    int end = start + 10;
                    String version = nameFromService.substring(end, end + 1);

                    int v = Integer.parseInt(version);
                    if (v >= 2) {
                        callback.task.manager.reader.scanFinished.signal();
                    }

                } else {
                    // A model without GLU Mate V fails only when debug is off. With debug on,
                    // nothing is signalled from here.
                    if (!Config.debugEnabled) {
                        callback.task.manager.reader.setError(ErrorCode.READ_ATTR_EXCEPTION);
                        callback.task.manager.reader.setErrorMessage("1.0tang");
                        Log.e("throw !Ali", callback.task.manager.reader.getDeviceName() + callback.task.manager.reader.getDeviceAddress());
                        callback.task.manager.reader.scanFinished.signal();
                    }

                }
            } finally {
                // The lock and the counter slot are released on every path past the gate,
                // including each early return.
                callback.task.manager.reader.stateLock.unlock();
                callback.task.manager.counter.decrementAndGet();
            }

    }
}
