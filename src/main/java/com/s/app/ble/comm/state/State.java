/*
 * Each connection step implements handle, which receives the manager and the device.
 */
package com.s.app.ble.comm.state;

import com.s.ble.comm.BleManager2;
import com.s.sdk.ble.comm.device.BleDevice;

/**
 * Connect State Interface.
 */
public interface State {
    void handle(BleManager2 mgr2, BleDevice device1);
}
