/*
 * Starts a connection attempt. It advances the device's connect stage, then either aborts to
 * CleanupState when no session key is set, or starts transport, posts ConnectingEvent and parks in
 * WaitState or IdleState. The nested Throttle is a separate limiter whose window is kept in shared
 * static fields.
 */
package com.s.app.ble.comm.state.impl;

import android.os.SystemClock;

import com.s.app.card.model.ConnectingEvent;
import com.s.app.card.model.NoKeyEvent;
import com.s.ble.comm.BleManager2;
import com.s.sdk.ble.comm.device.BleDevice;

import org.slf4j.Logger;

public class ConnectState extends BaseState {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(ConnectState.class.getSimpleName());

    @Override
    public void handle(BleManager2 mgr2, BleDevice device) {

        // Stage 1 becomes 2, and any other stage is reset to 0. HandShakeState treats stage 2 as
        // the signal to request fast speed, and then sets the stage to 3.
        if ( device.getConnectStage() == 1 ) {
            device.setConnectStage(2);
        } else {
            device.setConnectStage(0);
        }

        // ArrayUtils.isEmpty is true for both a null and a zero-length key array, so either case
        // sends the flow to cleanup and posts NoKeyEvent.
        if ( org.apache.commons.lang3.ArrayUtils.isEmpty(BleManager2.getSessionKey()) ) {
            LOG.warn("key is null, cannot connect!");
            mgr2.changeState(new CleanupState());
            de.greenrobot.event.EventBus.getDefault().post(new NoKeyEvent());
        } else {

            mgr2.startTransport();

            de.greenrobot.event.EventBus.getDefault().post(new ConnectingEvent());

            // Both WaitState and IdleState do nothing in handle, so the flow rests here until
            // another caller changes the state.
            if ( device.isBound() ) {
                mgr2.changeState(new WaitState());
            } else {
                mgr2.changeState(new IdleState());
            }
        }
    }

    public static class Throttle {

        private static final int WINDOW_MS = 5000;
        private static final Object LOCK = new Object();
        private static long lastTime = 0L;

        /**
         * Returns true when called less than 5000 ms after the last accepted call, and only a
         * false result moves the window. For example, after a call accepted at 10000, a call at
         * 14999 is too soon and one at 15000 is accepted.
         */
        public static boolean isTooSoon() {
            synchronized (LOCK) {
                long now = SystemClock.elapsedRealtime();
                if (now - lastTime < WINDOW_MS) {
                    return true;
                }
                lastTime = now;
                return false;
            }
        }
    }
}
