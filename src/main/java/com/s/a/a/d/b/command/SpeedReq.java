/*
 * Command 0x57 that sets or queries the transfer speed. The mode picks a one-byte payload: 0 for
 * fast, 1 for slow, 3 for query. The device's answer arrives as a SpeedResp.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.BleCommand;

import org.slf4j.Logger;

/**
 * Set Communicate Speed
 *
 */
public class SpeedReq extends BleCommand<SpeedResp> {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(SpeedReq.class.getSimpleName());

    private SpeedMode mode;

    public SpeedReq(SpeedMode mode) { // fast|slow|query
        // Overrides the inherited retry count with 0.
        retries = 0;

        this.mode = mode;
    }

    @Override
    public byte getCmdType() {
        return 0x57;
    }

    @Override
    public byte[] getPayload() {
        // A null mode matches no branch and leaves this payload empty.
        byte[] payload = new byte[0];
        if (SpeedMode.FAST_SPEED.equals(mode)) {
            // new byte[1] holds the single byte 0.
            payload = new byte[1]; // fast transfer speed
        } else if (SpeedMode.SLOW_SPEED.equals(mode)) {
            payload = new byte[]{0x1}; // slow transfer speed
        } else if (SpeedMode.QUERY_SPEED.equals(mode)) {
            payload = new byte[]{0x3}; // query transfer speed
        }
        return payload;
    }

    @Override
    protected Class<SpeedResp> getResponseClass() {
        return SpeedResp.class;
    }

    @Override
    public int getFlags() {
        return 0x1;
    }

    ////////////////////////////////////// Speed parameters //////////////////////////////////////
    public enum SpeedMode {
        FAST_SPEED, SLOW_SPEED, QUERY_SPEED
    }

}
