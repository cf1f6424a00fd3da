/*
 * Handles a pairing failure. For a null device it only logs and returns; otherwise an unbound
 * device is sent to CleanupState and a bound one stops the manager, the same split FailRetryState
 * uses.
 */
package com.s.app.ble.comm.state.impl;

import com.s.ble.comm.BleManager2;
import com.s.sdk.ble.comm.device.BleDevice;

import org.slf4j.Logger;

public class PairFailState extends BaseState {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(PairFailState.class.getSimpleName());

    @Override
    public void handle(BleManager2 mgr2, BleDevice device) {

        if (device == null) {
            LOG.error("PairFailState bleDevice is null!");
            return;
        }

        if (!device.isBound()) {
            mgr2.changeState(new CleanupState());
        } else {
            mgr2.stop();
        }

    }
}
