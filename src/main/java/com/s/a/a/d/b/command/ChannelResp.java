/*
 * Response to command 0x8. parsePayload ignores the payload, so this response carries no parsed
 * data.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;

/**
 * Secure Channel Response
 *
 */
public class ChannelResp extends CmdResponse {

    /**
     * fbfbf5ff
     */
    public static String CHANNEL_TOKEN = "fbfbf5ff";

    public ChannelResp() {
    }

    @Override
    public byte getCmdType() {
        return (byte) 0x8;
    }

    @Override
    public void parsePayload(byte[] payload) {

    }
}
