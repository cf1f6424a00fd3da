/*
 * No-op state that ConnectState selects for an unbound device after starting transport. handle
 * takes no action, so the flow stays here until something else changes the state.
 */
package com.s.app.ble.comm.state.impl;

import com.s.ble.comm.BleManager2;
import com.s.sdk.ble.comm.device.BleDevice;

import org.slf4j.Logger;

public class IdleState extends BaseState {
    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(IdleState.class.getSimpleName());
    @Override
    public void handle(BleManager2 mgr2, BleDevice device) { }
}
