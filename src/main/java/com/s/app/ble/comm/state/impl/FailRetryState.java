/*
 * After a failed handshake step, sends an unbound device to CleanupState and stops the manager for
 * a bound one.
 */
package com.s.app.ble.comm.state.impl;

import com.s.ble.comm.BleManager2;
import com.s.sdk.ble.comm.device.BleDevice;

public class FailRetryState extends BaseState {

    @Override
    public void handle(BleManager2 mgr2, BleDevice device) {
        if (!device.isBound()) {
            mgr2.changeState(new CleanupState());
        } else {
            mgr2.stop();
        }
    }
}
