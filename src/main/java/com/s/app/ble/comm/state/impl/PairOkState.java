/*
 * Final state for a normal pairing. It reports itself silent, posts PairOkEvent, and also posts
 * CardStatus when the connect stage is 3, which HandShakeState sets after requesting fast speed.
 */
package com.s.app.ble.comm.state.impl;

import com.s.app.card.model.CardStatus;
import com.s.app.card.model.PairOkEvent;
import com.s.ble.comm.BleManager2;
import com.s.sdk.ble.comm.device.BleDevice;

public class PairOkState extends BaseState {

    @Override
    public boolean isSilent() { return true; }

    @Override
    public void handle(BleManager2 mgr2, BleDevice device) {
        de.greenrobot.event.EventBus.getDefault().post(new PairOkEvent());
        if (device.getConnectStage() == 3) {
            de.greenrobot.event.EventBus.getDefault().post(new CardStatus());
        }
    }
}
