/*
 * Response to command 0x57 that keeps the first payload byte as the speed code.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;

import org.slf4j.Logger;

/**
 * Resp: Change Speed
 *
 */
public class SpeedResp extends CmdResponse {

    /**
     * Public codes to compare getSpeed against; the parser itself does not check them.
     */
    public static final byte SPEED_CODE_0 = 0;
    public static final byte SPEED_CODE_1 = 1;
    public static final byte SPEED_CODE_4 = 4;

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(SpeedResp.class.getSimpleName());

    private byte speed;

    public SpeedResp() {
        // -1 means no speed was received. It stays when the payload is null or empty.
        speed = -1;
    }

    @Override
    public byte getCmdType() {
        return 0x57;
    }

    @Override
    public void parsePayload(byte[] payload) {
        if (org.apache.commons.lang3.ArrayUtils.isEmpty(payload)) {
            LOG.warn("CHANGE SPEED NO RESP DATA!");
        } else {
            speed = payload[0];
        }
    }

    public byte getSpeed() {
        return speed;
    }

}
