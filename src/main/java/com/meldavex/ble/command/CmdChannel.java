/*
 * Transport that sends commands; only state STATE_OK (0) allows sending.
 */
package com.meldavex.ble.command;

public interface CmdChannel {
    int STATE_OK = 0;
    int STATE_FAILED = 1;

    void setRawListener(RawDataListener listener);

    boolean send(BleCommand<?> cmd);

    int getState();

    boolean isOtaMode();
}
