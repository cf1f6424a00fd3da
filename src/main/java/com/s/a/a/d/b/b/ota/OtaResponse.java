/*
 * Base OTA reply that picks a subclass from the action byte, 1 to 4, after the generic parse. It
 * hands the subclass this object's class, id, status, extend and payload, and the subclass then
 * parses the payload itself. Subclasses read the action byte from p[0] themselves; this base
 * version reads it only from a non-empty payload.
 */
package com.s.a.a.d.b.b.ota;

import com.meldavex.ble.command.CmdResponse;
import com.s.a.util.HexUtil;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtaResponse extends CmdResponse implements OtaConstants {

    private static final Logger log = LoggerFactory.getLogger(OtaResponse.class.getSimpleName());

    /**
     * Package-private so the subclasses here can set it from p[0].
     */
    byte action;

    @Override
    public void parsePayload(byte[] p) {
        if (!ArrayUtils.isEmpty(p)) {
            action = p[0];
        }
    }

    @Override
    public CmdResponse parse(byte[] data) {
        CmdResponse cur=super.parse(data);
        // A null or non-OTA result from the base parse is returned untouched. Subclass instances
        // also pass this test, so parse re-dispatches on them too.
        if(cur == null || !(cur instanceof OtaResponse) ){
            return cur;
        }
        // An unknown action keeps this object, so the fields below are set on it and its own
        // parsePayload runs.
        CmdResponse res = this;
        switch (action) {
            case ACTION_ONE:
                res = new OtaCurrentDeviceInfoResponse();
                break;
            case ACTION_TWO:
                res = new OtaInitResponse();
                break;
            case ACTION_THREE:
                res = new OtaDataResponse();
                break;
            case ACTION_FOUR:
                res = new OtaAppInfoResponse();
                break;
            default:
                log.error("UNKNOW ota resp action: {}", HexUtil.toHex(action));
                break;
        }

        // 赋给新对象
        res.setCmdClass(cmdClass);
        res.setCmdId(cmdId);
        res.setStatus(status);
        res.setExtend(extend);
        res.setPayload(payload);
        res.parsePayload(payload);
        return res;
    }

    @Override
    public byte getCmdType() {
        // Returns the same value as OtaMarker.TYPE.
        return (byte) 0x77;
    }
}
