/*
 * Tears down the current link and picks the next step. With Bluetooth on it asks the manager to
 * disconnect; otherwise it only posts a DisconnectedEvent. Then a bound device goes back to
 * ConnectState and an unbound one to CleanupState.
 */
package com.s.app.ble.comm.state.impl;

import com.s.app.card.model.DisconnectedEvent;
import com.s.ble.comm.BleManager2;
import com.s.sdk.ble.comm.device.BleDevice;

import org.slf4j.Logger;

public class CheckState extends BaseState {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(CheckState.class.getSimpleName());

    @Override
    public void handle(BleManager2 mgr2, BleDevice device) {

        if (mgr2.isBluetoothOn()) {
            mgr2.disconnect();
        } else {
            de.greenrobot.event.EventBus.getDefault().post(new DisconnectedEvent());
        }

        if (device.isBound()) {
            mgr2.changeState(new ConnectState());
        } else {
            mgr2.changeState(new CleanupState());
        }
    }
}
