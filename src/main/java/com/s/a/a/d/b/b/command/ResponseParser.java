/*
 * Turns a generic 0x1E reply into a specific response object by inspecting its payload. A payload
 * starting 0x7F is sorted by its second byte. Otherwise the low seven bits of the first byte are
 * matched against the three mode constants. The chosen object receives this parser's class, id,
 * status, extend and payload, then parses the payload itself. Unknown layouts are logged and yield
 * null.
 */
package com.s.a.a.d.b.b.command;

import com.meldavex.ble.command.CmdResponse;
import com.s.a.a.d.b.command.DeviceModeResp;
import com.s.a.util.HexUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponseParser extends CmdResponse {

    private static final Logger log = LoggerFactory.getLogger(ResponseParser.class.getSimpleName());

    public static final byte TYPE_NONE = 0x0;

    public static final byte TYPE_ERROR = (byte) 0x80;

    @Override
    public byte getCmdType() {
        return CommandMarker.CMD_TYPE;
    }

    @Override
    public CmdResponse parse(byte[] data) {
        CmdResponse cur = super.parse(data);
        // A null or differently typed result from the base parse is passed through untouched.
        if (cur == null || !(cur instanceof ResponseParser)) {
            return cur;
        }
        CmdResponse res = null;
        // A missing payload still yields an ExtendedCommandZero rather than null.
        if (payload == null) {
            log.info(" Code 0x1E resp is null");
            res = new ExtendedCommandZero();
        } else if (payload.length >= 2 && payload[0] == 0x7F) {
            if (payload[1] == 0) {
                res = new ExtendedCommandZero();
            } else if (payload[1] == 1) {
                res = new DeviceModeResp();
            } else if (payload[1] == 4) {
                res = new ExtendedCommandFour();
            } else {
                log.error("UNKNOW Code 0x1E expend 0x7F TYPE: {}", HexUtil.toHex(payload[1]));
                // res is still null here, so the caller receives null.
                return res;
            }
        } else if (payload.length >= 1 && (payload[0] & 0x7F) == ModeOneCommand.MODE) {
            res = new RawResponse();
        } else if (payload.length >= 1 && (payload[0] & 0x7F) == ModeTwoCommand.MODE) {
            res = new RawResponse();
        } else if (payload.length >= 1 && (payload[0] & 0x7F) == ModeThreeCommand.MODE) {
            res = new RawResponse();
        } else if (payload.length == 0) {
            log.error("UNKNOW Code 0x1E TYPE: empty payload");
            return res;
        } else {
            log.error("UNKNOW Code 0x1E TYPE: {}", HexUtil.toHex(payload[0]));
            return res;
        }
        res.setCmdClass(cmdClass);
        res.setCmdId(cmdId);
        res.setStatus(status);
        res.setExtend(extend);
        res.setPayload(payload);
        res.parsePayload(payload);
        return res;
    }

    @Override
    public void parsePayload(byte[] payload) {
    }
}
