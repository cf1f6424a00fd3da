/*
 * Restarts connecting by moving to ConnectState, unless the manager's current state is ResetState,
 * in which case it returns without any change.
 */
package com.s.app.ble.comm.state.impl;

import com.s.ble.comm.BleManager2;
import com.s.sdk.ble.comm.device.BleDevice;

public class WaitDeviceState extends BaseState {

    @Override
    public void handle(BleManager2 mgr2, BleDevice device) {

        if (mgr2.getConnState() instanceof ResetState) {
            return;
        }

        mgr2.changeState(new ConnectState());
    }
}
