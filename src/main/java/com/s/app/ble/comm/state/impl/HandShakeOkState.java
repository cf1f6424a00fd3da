/*
 * Closes a successful handshake. An unbound device only gets a HandshakeOkEvent posted, while a
 * bound device proceeds straight to PairState.
 */
package com.s.app.ble.comm.state.impl;

import com.s.app.card.model.HandshakeOkEvent;
import com.s.ble.comm.BleManager2;
import com.s.sdk.ble.comm.device.BleDevice;

public class HandShakeOkState extends BaseState {
    @Override
    public void handle(BleManager2 mgr2, BleDevice device) {
        if ( !device.isBound() ) {
            de.greenrobot.event.EventBus.getDefault().post(new HandshakeOkEvent());
        } else {
            mgr2.changeState(new PairState());
        }
    }
}
