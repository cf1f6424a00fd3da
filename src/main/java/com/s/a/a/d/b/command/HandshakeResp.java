/*
 * Response to command 0xA. It reads zero-terminated text of the form version;MAC and splits it
 * into a protocol version and a MAC.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;
import com.s.a.util.AppContext;

import org.slf4j.Logger;

/**
 * 响应：握手
 *
 */
public class HandshakeResp extends CmdResponse {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(HandshakeResp.class.getSimpleName());

    /**
     * These defaults are kept when the payload is null or empty.
     */
    private String protocolVersion = "0.01";
    private String mac = "";

    public HandshakeResp() {
    }

    @Override
    public byte getCmdType() {
        return (byte) 0xa;
    }

    @Override
    public void parsePayload(byte[] payload) {
        if (payload == null || payload.length == 0) {
            LOG.info("Not support blProtocolVer!");
        } else {
            int endZero = org.apache.commons.lang3.ArrayUtils.indexOf(payload, (byte) 0);

            // Without a 0 byte, the whole payload is used as text.
            if (endZero < 0) {
                LOG.info("blProtocolVer not end 00!");
            } else {
                payload = org.apache.commons.lang3.ArrayUtils.subarray(payload, 0, endZero);
            }
            protocolVersion = AppContext.bytesToString(payload);

            // 格式: "版本;MAC"
            if (protocolVersion.indexOf(";") > 0) {
                String[] versionAndMac = protocolVersion.split(";");
                protocolVersion = versionAndMac[0];
                mac = versionAndMac[1];
                LOG.info("mac is {}", mac);
            }
            LOG.info("blProtocolVer is {}", protocolVersion);
        }
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

}
