package com.s.app.ble.comm.state.impl;

import com.s.ble.comm.BleManager2;
import com.s.sdk.ble.comm.device.BleDevice;

import org.b.c_2;

public class PairFailState extends BaseState {

    private static final c_2 LOG = org.b.d.a(PairFailState.class.getSimpleName());

    @Override
    public void handle(BleManager2 mgr2, BleDevice device) {

        // A null device is only logged. Otherwise unbound devices are cleaned up and bound ones
        // are stopped.
        if (device == null) {
            LOG.e("PairFailState bleDevice is null!");
            return;
        }

        if (!device.isBound()) {
            mgr2.changeState(new CleanupState());
        } else {
            mgr2.stop();
        }

    }
}
