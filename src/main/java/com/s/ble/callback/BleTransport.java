package com.s.ble.callback;

/**
 * Link to one BLE device. The manager writes frames through it and reads its state.
 */
public interface BleTransport {

    /**
     * Mode values zero to three. Nothing in this interface consumes them.
     */
    int MODE_ZERO = 0;
    int MODE_ONE = 1;
    int MODE_TWO = 2;
    int MODE_THREE = 3;

    /**
     * 建立连接
     */
    void connect();

    void setResponseCallback(ResponseCallback callback);

    /**
     * 写入服务通道
     *
     * @param data byte数组
     * @return true:写入成功
     */
    boolean write(byte[] data);


    /**
     * 断开连接
     */
    void disconnect();

    /**
     * 获取当前BLE设备连接状态
     */
    int getState();
}
