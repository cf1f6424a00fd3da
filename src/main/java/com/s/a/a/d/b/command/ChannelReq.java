/*
 * Command 0x8 that drives a secure channel. The ChannelOp chosen at construction selects the
 * payload: a fixed 4-byte open marker, a fixed 4-byte close marker, or the caller's data for
 * SEND_APDU. It shares command type 0x8 with ApduReq but expects a ChannelResp.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.BleCommand;

import org.slf4j.Logger;

/**
 * Secure Channel Request
 *
 */
public class ChannelReq extends BleCommand<ChannelResp> {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(ChannelReq.class.getSimpleName());

    /**
     * The open and close markers differ only in the last byte: 0xf5 versus 0xf6.
     */
    private static byte[] OPEN_PAYLOAD = new byte[]{(byte) 0xfb, (byte) 0xfb, (byte) 0xf5, (byte) 0xf5};
    private static byte[] CLOSE_PAYLOAD = new byte[]{(byte) 0xfb, (byte) 0xfb, (byte) 0xf5, (byte) 0xf6};

    private ChannelOp channelOp;
    private byte[] sendData;

    public ChannelReq(ChannelOp channelOp, byte[] payload, boolean async) {
        retries = 0;

        this.channelOp = channelOp;
        this.sendData = payload;
        this.async = async;
    }

    @Override
    public byte getCmdType() {
        return (byte) 0x8;
    }

    @Override
    public byte[] getPayload() {
        // This local variable shadows the field. A null channelOp matches no branch, so an empty
        // payload is sent.
        byte[] sendData = new byte[0];

        if (ChannelOp.OPEN_CHANNEL.equals(channelOp)) {
            sendData = OPEN_PAYLOAD;
        } else if (ChannelOp.CLOSE_CHANNEL.equals(channelOp)) {
            sendData = CLOSE_PAYLOAD;
        } else if (ChannelOp.SEND_APDU.equals(channelOp)) {
            // Only SEND_APDU uses the constructor payload; open and close ignore it.
            sendData = this.sendData;
        }

        return sendData;
    }

    @Override
    protected Class<ChannelResp> getResponseClass() {
        return ChannelResp.class;
    }

    ////////////////////////////////////// Open channel parameters //////////////////////////////////////
    public enum ChannelOp {
        OPEN_CHANNEL, CLOSE_CHANNEL, SEND_APDU
    }
}
