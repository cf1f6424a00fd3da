/*
 * Parses the action 2 reply to OtaFlagCommand and OtaStartCommand. The reply holds a four-byte
 * result and, in its nine-byte form, a four-byte last offset. Each value is reversed into the
 * opposite byte order.
 */
package com.s.a.a.d.b.b.ota;

import com.s.a.util.HexUtil;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtaInitResponse extends OtaResponse {

    private static final Logger log = LoggerFactory.getLogger(OtaInitResponse.class.getSimpleName());

    private byte[] initResult;
    private byte[] lastOffset;

    @Override
    public void parsePayload(byte[] p) {
        action = p[0];
        // Lengths other than 1, 5 and 9 leave both fields unset. p must hold at least one byte,
        // because p[0] is read first.
        switch (p.length) {
            case 1:
                log.warn("No ota init info!");
                break;
            case 5:
                initResult = ArrayUtils.subarray(p, 1, 5);
                ArrayUtils.reverse(initResult);
                log.info("init res:{}", HexUtil.toHex(initResult));
                break;
            case 9:
                // In the 9-byte case initResult goes through ArrayUtils.reverse, as in the 5-byte case.
                initResult = ArrayUtils.subarray(p, 1, 5);
                ArrayUtils.reverse(initResult);
                log.info("init res:{}", HexUtil.toHex(initResult));
                // Example: p = {2, r1, r2, r3, r4, 0x10, 0x20, 0x30, 0x40} gives lastOffset 40 30
                // 20 10.
                lastOffset = ArrayUtils.subarray(p, 5, 9);
                ArrayUtils.reverse(lastOffset);
                log.info("ota lastOffset:{}", HexUtil.toHex(lastOffset));
                break;
        }
    }

    public byte[] getInitResult() {
        return initResult;
    }

    public byte[] getLastOffset() {
        return lastOffset;
    }
}
