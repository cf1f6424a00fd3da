package com.torvavio.ble;

/**
 * 扫描设备回调接口
 */
public interface ScanCallback2 extends CompletionCallback {


    /**
     * 扫描到设备回调
     * @param device
     */
    void onScan(QNBleDevice device);
}
