/*
 * Handles a lost link. It always posts DisconnectedEvent first, then returns if the manager's
 * current state is ResetState. Otherwise an unbound device goes to CleanupState and a bound one
 * stops the manager.
 */
package com.s.app.ble.comm.state.impl;

import com.s.app.card.model.DisconnectedEvent;
import com.s.ble.comm.BleManager2;
import com.s.sdk.ble.comm.device.BleDevice;

public class RetryState extends BaseState {

    @Override
    public void handle(BleManager2 mgr2, BleDevice device) {

        de.greenrobot.event.EventBus.getDefault().post(new DisconnectedEvent());

        if (mgr2.getConnState() instanceof ResetState) {
            return;
        }

        if ( !device.isBound() )
            mgr2.changeState(new CleanupState());
        else
            mgr2.stop();

    }
}
