/*
 * Response to command 26. It reads the version as text up to the first 0 byte, then drops
 * everything up to and including the first lowercase v.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;
import com.s.a.util.AppContext;

import org.slf4j.Logger;

/**
 * Resp: Device Version
 *
 */
public class VersionResp extends CmdResponse {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(VersionResp.class.getSimpleName());

    private String version;

    public VersionResp() {
    }

    @Override
    public byte getCmdType() {
        return 26;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void parsePayload(byte[] payload) {
        int verEnd = org.apache.commons.lang3.ArrayUtils.indexOf(payload, (byte) 0);

        // Without a 0 byte, the whole payload is used.
        if (verEnd < 0) {
            LOG.info("DeviceVer end no 0x00!");
        } else {
            payload = org.apache.commons.lang3.ArrayUtils.subarray(payload, 0, verEnd);
        }

        version = AppContext.bytesToString(payload);
        LOG.info("device ver: {}", version);

        // Blank text is logged and left as it is.
        if (org.apache.commons.lang3.StringUtils.isBlank(version)) {
            LOG.error("ver is blank!");
        } else {
            // indexOf finds the first 'v' anywhere in the text. "v1.07a" becomes "1.07a" and
            // "1.07" stays as it is. A lone trailing "v" is kept, because nothing follows it.
            int index = org.apache.commons.lang3.StringUtils.indexOf(version, "v"); // 1.07, v1.07a
            if (index >= 0) {
                if (index != version.length()-1) {
                    version = version.substring(index+1);
                }
            }
            LOG.info("final device ver: {}", version);
        }
    }

    public String getVersion() {
        return version;
    }
}
