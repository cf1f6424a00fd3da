/*
 * Listener that is given an integer status and a BleDevice, and declares three integer constants,
 * one to three.
 */
package com.s.ble.callback;

import com.s.sdk.ble.comm.device.BleDevice;

/**
 * 状态监听接口
 */
public interface StatusListener {
    public final static int LEVEL_ONE = 1;
    public final static int LEVEL_TWO = 2;
    public final static int LEVEL_THREE = 3;

    void setStatus(int status);
    void setDevice(BleDevice device);
}
