package com.s.app.ble.comm.state.impl;

import com.s.ble.comm.BleManager2;
import com.s.sdk.ble.comm.device.BleDevice;

public class ResetState extends BaseState {

    @Override
    public void handle(BleManager2 mgr2, BleDevice device) {
        // Disconnects, then clears the device the disconnect reads; retry and wait states return
        // early while this state is current.
        mgr2.disconnect();
        mgr2.clearDevice();
    }
}
