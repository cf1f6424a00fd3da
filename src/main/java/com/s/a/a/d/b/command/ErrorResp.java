/*
 * Response of type 0x88 that stores the error payload as a hex string and logs it.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;
import com.s.a.util.HexUtil;

import org.slf4j.Logger;

/**
 * Error response
 */
public class ErrorResp extends CmdResponse {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(ErrorResp.class.getSimpleName());

    private String errorMessage;

    public ErrorResp() {
    }

    @Override
    public byte getCmdType() {
        return (byte) 0x88;
    }

    @Override
    public void parsePayload(byte[] payload) {
        // A null or empty payload is only logged, and errorMessage stays null.
        if (payload == null || payload.length == 0) {
            LOG.error("ErrorCmdResp resp data is null!");
        } else {
            errorMessage = HexUtil.bytesToHex(payload);
            // cmdClass is an inherited field, logged next to the hex code.
            LOG.error("cmd tradeId {} error, code is {}", cmdClass, errorMessage);
        }
    }

    public String getErrorMessage() { return errorMessage; }
}
