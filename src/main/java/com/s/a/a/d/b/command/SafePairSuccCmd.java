/*
 * Sends a second pairing step, 0x04 followed by the given check bytes, under the same command type
 * 0x16 as SafePairCmd. A payload of the form [4, b1, b2] pushed into onPayload becomes a
 * PairSuccResult whose code is the hex of the two trailing bytes. Unlike SafePairCmd, it keeps the
 * inherited timeout and retry settings.
 */
package com.s.a.a.d.b.command;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.meldavex.ble.command.BleCommand;
import com.meldavex.ble.command.PayloadHandler;
import com.s.a.util.HexUtil;

public class SafePairSuccCmd extends BleCommand<ConfirmResp> implements PayloadHandler {

    private static final Logger LOG = LoggerFactory.getLogger(SafePairSuccCmd.class.getSimpleName());

    private byte[] key;

    private PairSuccResult pairResult;

    /**
     * This constructor leaves key null. ArrayUtils.addAll then returns a copy of {4} alone, so the
     * payload is the single byte 4.
     */
    public SafePairSuccCmd() {
    }

    public SafePairSuccCmd(byte[] key) {
        if (ArrayUtils.isEmpty(key)) {
            LOG.error("checkData empty!");
        }
        this.key = key;
    }

    @Override
    protected Class<ConfirmResp> getResponseClass() {
        return ConfirmResp.class;
    }

    private void setPairResult(PairSuccResult pairResult) {
        this.pairResult = pairResult;
    }

    public PairSuccResult getPairResult() {
        return pairResult;
    }

    @Override
    public byte getCmdType() {
        return 0x16;
    }

    @Override
    public void onPayload(byte[] payload) {
        // Any other length, or a first byte other than 4, is only logged, and pairResult keeps its
        // earlier value.
        if (payload.length != 3) {
            LOG.error("SafePairSuccCmd resp data len not 3!");
        } else if (payload[0] != 4) {
            LOG.info("SafePairSuccCmd resp first data byte must be 04!");
        } else {
            LOG.info("safe pair SafePairSuccCmd res");
            pairResult = new PairSuccResult();
            // Bytes 1 and 2 become the code. For example, payload [4, 0x00, 0x01] gives code
            // "0001", which equals TYPE_0001.
            pairResult.setCode(HexUtil.bytesToHexString(ArrayUtils.subarray(payload, 1, payload.length)));
        }
    }

    @Override
    public byte[] getPayload() {
        return ArrayUtils.addAll(new byte[]{4}, key);
    }

    @Override
    public int getFlags() {
        return 1;
    }

    public class PairSuccResult {
        // 设备返回的结果码
        public static final String TYPE_0000 = "0000";
        public static final String TYPE_0001 = "0001";
        public static final String TYPE_0002 = "0002";
        private String code;
        public PairSuccResult() {
        }
        private void setCode(String code) {
            this.code = code;
        }
        public String getCode() {
            return code;
        }
    }
}
