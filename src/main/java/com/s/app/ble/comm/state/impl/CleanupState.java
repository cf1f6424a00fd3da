package com.s.app.ble.comm.state.impl;

import com.s.ble.comm.BleManager2;
import com.s.sdk.ble.comm.device.BleDevice;

public class CleanupState extends BaseState {

    @Override
    public void handle(BleManager2 mgr2, BleDevice device) {
        // Reset is set before stopping, so retry and wait states seeing it do nothing. The reset
        // clears the device once its disconnect has read it.
        mgr2.changeState(new ResetState());
        mgr2.stop();
    }
}
