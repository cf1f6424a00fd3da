/*
 * Base for replies parsed from device frames, linked through fallback into a chain. parse either
 * claims a frame whose first byte equals this cmdType, fills its own fields and returns itself, or
 * passes the frame on. toFrame rebuilds the same layout. Because parse mutates the instance, a
 * node holds only the last frame it claimed.
 */
package com.meldavex.ble.command;

import com.s.a.util.HexUtil;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CmdResponse {

    protected static final byte DIR_RESP = 0x01;
    private static final Logger log = LoggerFactory.getLogger(CmdResponse.class.getSimpleName());
    protected byte cmdClass;
    protected byte cmdId;
    /**
     * Set during field initialisation, before subclass fields exist, so getCmdType must not depend
     * on them.
     */
    protected byte cmdType = getCmdType();
    protected byte status;
    protected byte[] payload;
    protected byte[] extend;
    protected CmdResponse fallback;

    public static byte getRespDir() {
        return DIR_RESP;
    }

    public abstract byte getCmdType();


    public void setCmdClass(byte cmdClass) {
        this.cmdClass = cmdClass;
    }

    public void setFallback(CmdResponse fallback) {
        this.fallback = fallback;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte getCmdClass() {
        return cmdClass;
    }

    /**
     * Expects at least five bytes: type, class, id, direction, status. A direction other than 0x01
     * returns null without trying the fallbacks. A status of 0xFF means two length bytes open the
     * payload; they are removed and checked against the rest, and a mismatch returns null.
     */
    public CmdResponse parse(byte[] srdata) {
        CmdResponse resp;

        if (DIR_RESP != srdata[3]) {
            log.error("cmd resp dir error! cmd:{}", HexUtil.bytesToHex(srdata));
            resp = null;
        } else if (srdata[0] == cmdType) {
            cmdClass = srdata[1];
            cmdId = srdata[2];
            status = srdata[4];
            if (srdata.length > 5) {
                payload = ArrayUtils.subarray(srdata, 5, srdata.length);
                if (status == Protocol.EXT_LEN_MARKER) {
                    // first two payload bytes hold the extended length
                    extend = new byte[]{payload[1], payload[0]};

                    payload = ArrayUtils.subarray(payload, 2, payload.length);
                    int extLen = HexUtil.hexToInt(HexUtil.bytesToHex(extend));

                    if (payload.length != extLen) {
                        log.error("extendsLen error!");
                        return null;
                    }

                    // Reversed back to frame order, so toFrame writes the length bytes as
                    // received.
                    ArrayUtils.reverse(extend);
                }
                parsePayload(payload);
            }

            resp = this;
        } else if (fallback != null) {
            resp = fallback.parse(srdata);
        } else {
            log.error("UNKNOW COMMAND TYPE: {};raw: {}", HexUtil.byteToHex(srdata[0]), HexUtil.bytesToHex(srdata));
            resp = null;
        }
        return resp;
    }

    public void setCmdId(byte cmdId) {
        this.cmdId = cmdId;
    }

    public byte getCmdId() {
        return this.cmdId;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public abstract void parsePayload(byte[] payload);

    public void setExtend(byte[] extend) {
        this.extend = extend;
    }

    public byte getStatus() {
        return status;
    }

    public byte[] getPayload() {
        return payload;
    }

    public CmdResponse getFallback() {
        return fallback;
    }

    /**
     * The frame is type, class, id, 0x01 and status, then extend when present, then the payload.
     */
    public byte[] toFrame() {
        byte[] frame = ArrayUtils.addAll(new byte[]{cmdType}, new byte[]{cmdClass, cmdId, DIR_RESP, status});

        if (ArrayUtils.isNotEmpty(this.extend)) {
            frame = ArrayUtils.addAll(frame, this.extend);
        }

        frame = ArrayUtils.addAll(frame, payload);
        return frame;
    }

    public byte[] getExtend() {
        return extend;
    }
}
