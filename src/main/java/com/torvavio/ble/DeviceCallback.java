package com.torvavio.ble;

import java.util.List;

/**
 * 设备连接和数据接收回调接口
 */
public interface DeviceCallback extends CompletionCallback {

    /**
     * 连接设备开始
     * @param device 连接设备
     */
    void onConnectStart(QNBleDevice device);

    /**
     * 收到不稳定体重数据回调
     * @param device 设备
     * @param weight 体重
     */
    void onUnsteadyWeight(QNBleDevice device, float weight);

    /**
     * 设备连接成功回调
     * @param device 设备
     */
    void onConnected(QNBleDevice device);

    /**
     * 接收到数据回调
     * @param device 设备
     * @param measurement 测量结果
     */
    void onReceivedData(QNBleDevice device, MeasurementData measurement);

    /**
     * 接收到存储数据回调
     * @param device 设备
     * @param dataList 测量结果列表
     */
    void onReceivedStoreData(QNBleDevice device, List<MeasurementData> dataList);


    /**
     * 设备连接断开回调
     * @param device 设备
     */
    void onDisconnected(QNBleDevice device);


    /**
     * 设备型号更新回调
     * @param device 设备
     */
    void onDeviceModelUpdate(QNBleDevice device);
}
