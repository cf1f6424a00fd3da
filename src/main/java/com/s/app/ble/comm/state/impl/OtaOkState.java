/*
 * Final state for OTA-mode pairing. It posts OtaOkEvent and reports itself silent, overriding the
 * base default of false.
 */
package com.s.app.ble.comm.state.impl;

import com.s.app.card.model.OtaOkEvent;
import com.s.ble.comm.BleManager2;
import com.s.sdk.ble.comm.device.BleDevice;

public class OtaOkState extends BaseState {

    @Override
    public boolean isSilent() { return true; }

    @Override
    public void handle(BleManager2 mgr2, BleDevice device) {
        de.greenrobot.event.EventBus.getDefault().post(new OtaOkEvent());
    }
}
