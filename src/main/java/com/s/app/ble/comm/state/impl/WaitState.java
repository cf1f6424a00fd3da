package com.s.app.ble.comm.state.impl;

import com.s.ble.comm.BleManager2;
import com.s.sdk.ble.comm.device.BleDevice;

import org.b.c_2;

public class WaitState extends BaseState {
    private static final c_2 LOG = org.b.d.a(WaitState.class.getSimpleName());
    @Override
    public void handle(BleManager2 mgr2, BleDevice device) { }
}
