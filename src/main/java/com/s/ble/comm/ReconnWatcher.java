/*
 * Runs as a periodic task; BleManager2 schedules it every five seconds. Each run first counts
 * consecutive runs in which the device and the state disagree, and resets the manager to idle on
 * the third such run in a row. It then, if the adapter is enabled, chooses between a reconnect and
 * a cleanup based on the current state's flags and its age. The device and state are fetched fresh
 * through BleManager2 on each check, and changes are made only through dispatchState or
 * resetToIdle.
 */
package com.s.ble.comm;

import android.bluetooth.BluetoothAdapter;
import android.os.SystemClock;

import com.s.sdk.ble.comm.device.BleDevice;
import com.s.app.ble.comm.state.State;
import com.s.app.ble.comm.state.impl.BaseState;
import com.s.app.ble.comm.state.impl.CleanupState;
import com.s.app.ble.comm.state.impl.ConnectState;
import com.s.app.ble.comm.state.impl.ResetState;
import com.s.a.util.BluetoothUtils;

public class ReconnWatcher implements Runnable {
    private final static org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(ReconnWatcher.class.getSimpleName());
    private BluetoothAdapter adapter;
    private long startTime;
    private long lastRunTime;
    private long elapsed;
    private BleManager2 bleManager;
    /**
     * Number of consecutive suspicious runs; any healthy run sets it back to 0.
     */
    private int deadCount;
    private BleDevice device;
    private State connState;

    ReconnWatcher(BleManager2 bleManager) {
        adapter = BluetoothAdapter.getDefaultAdapter();
        startTime = SystemClock.elapsedRealtime();
        // Set five seconds back so that the first run's measured gap matches the schedule period.
        lastRunTime = startTime - 5 * 1000;
        elapsed = 0;
        this.bleManager = bleManager;
        deadCount = 0;
    }

    /**
     * Age of the state in milliseconds, counted from the elapsedRealtime stamp that fillStateInfo
     * put in its timeout field.
     */
    private long elapsedSince(BaseState bleConnState) {
        return SystemClock.elapsedRealtime() - bleConnState.getTimeout();
    }

    /**
     * A run is suspicious when there is no device but the state is null or not ResetState, or when
     * there is a device but the state is null or ResetState. For example, three suspicious runs at
     * 0, 5 and 10 s give counts of 1, 2 and 3, and the third run triggers the reset.
     */
    private void clearDeadState() {
        LOG.trace("clearDeadState...");
        device = BleManager2.getDevice();
        connState = bleManager.getConnState();
        if (device == null) {
            if (connState == null) {
                LOG.warn("clearDeadState clear dead state for no dev no state!!!");
                deadCount++;
                resetIfDead();
            } else if (!(connState instanceof ResetState)) {
                LOG.warn("clearDeadState clear dead state for no dev state not idle!!!");
                deadCount++;
                resetIfDead();
            } else {
                deadCount = 0;
            }
        } else if (connState == null) {
            LOG.warn("clearDeadState clear dead state for no state!!!");
            deadCount++;
            resetIfDead();
        } else if (connState instanceof ResetState) {
            LOG.warn("clearDeadState clear dead state for idle!!!");
            deadCount++;
            resetIfDead();
        } else {
            deadCount = 0;
        }
    }

    private void resetIfDead() {
        if (deadCount > 2) {
            LOG.warn("resetDead...");
            deadCount = 0;
            bleManager.resetToIdle();
        }
    }

    private void checkConnection() {
        // Dead-state handling goes first, so the reconnect check sees the state left by any reset.
        clearDeadState();
        reconnectIfNeeded();
    }

    /**
     * Skips when the adapter is off or the state is null or idle, and leaves a silent state alone.
     * A state recorded while the adapter was off is reconnected. Otherwise the state's age
     * decides: an unpaired state older than its handshake timeout is cleaned up, and a paired
     * state older than its pair timeout is reconnected. For example, a paired state stamped 12 000
     * ms ago with a pair timeout of 10 000 ms reconnects.
     */
    private void reconnectIfNeeded() {
        LOG.trace("reConnTimeOut...");
        if (!isBluetoothOpen()) {
            LOG.info("reConnTimeOut skip for bl not ok!");
        } else {
            device = BleManager2.getDevice();
            connState = bleManager.getConnState();
            if (connState == null || connState instanceof ResetState) {
                LOG.trace("reConnTimeOut state idle.");
            } else {
                BaseState bleConnState = (BaseState) connState;
                if (bleConnState.isSilent()) {
                    LOG.trace("reConnTimeOut state connSucc.");
                } else if (!bleConnState.isConnected()) {
                    try {
                        // Blocks the thread running this check for one second before the
                        // ConnectState is dispatched.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        LOG.warn("reConnTimeOut InterruptedException!");
                    }
                    LOG.warn("reConnTimeOut reconn dev for ble ok!!!");
                    bleManager.dispatchState(new ConnectState());
                } else {
                    long l = elapsedSince(bleConnState);
                    if (!bleConnState.isRetry()) {
                        if (l > bleConnState.getHandshakeTimeout()) {
                            LOG.warn("reConnTimeOut disconn not paired dev!!!");
                            bleManager.dispatchState(new CleanupState());
                        }
                    } else if (l > bleConnState.getPairTimeout()) {
                        LOG.warn("reConnTimeOut reconn dev!!!");
                        bleManager.dispatchState(new ConnectState());
                    } else {
                        LOG.trace("Time short to reConn!");
                    }
                }
            }
        }
    }

    private boolean isBluetoothOpen() {
        // The default adapter is fetched again if none was obtained at construction.
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
            LOG.warn("Reconn check bl bAdapter null!");
        }
        if (BluetoothUtils.isAdapterEnabled(adapter)) {
            LOG.trace("Reconn check bl open.");
            return true;
        } else {
            LOG.debug("Reconn check bl not open!");
            return false;
        }
    }

    @Override
    public void run() {
        LOG.trace("ReConnWatcher is running...");
        startTime = SystemClock.elapsedRealtime();
        elapsed = startTime - lastRunTime;
        lastRunTime = startTime;
        // Catching every exception keeps the fixed-rate schedule alive, because
        // ScheduledExecutorService cancels later runs once a run throws.
        try {
            checkConnection();
        } catch (Exception e) {
            LOG.warn("ReConnWatcher exp", e);
        }
    }
}
