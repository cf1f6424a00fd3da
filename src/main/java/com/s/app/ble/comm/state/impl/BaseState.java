/*
 * Shared base for the connection steps. It holds per-step finished, retry and connected flags and
 * a timeout value, and supplies default pair and handshake timeouts of 40000 and a non-silent
 * default that subclasses may override.
 */
package com.s.app.ble.comm.state.impl;

import com.s.app.ble.comm.state.State;

public abstract class BaseState implements State {

    private boolean finished;
    /**
     * PairState stores an elapsedRealtime reading here after its confirm reply, so this can hold a
     * clock time rather than a duration.
     */
    private long timeout;
    private boolean retry;
    private boolean connected;

    public long getTimeout() { return timeout; }
    public void setTimeout(long timeout) { this.timeout = timeout; }
    public void setRetry(boolean retry) { this.retry = retry; }
    public void setConnected(boolean connected) { this.connected = connected; }

    public boolean isSilent() { return false; }
    public long getPairTimeout() { return 40000; }
    public void setFinished(boolean finished) { this.finished = finished;}
    public long getHandshakeTimeout() { return 40000; }
    public boolean isRetry() { return retry; }
    public boolean isConnected() { return connected; }
    public boolean isFinished() { return finished; }
}
