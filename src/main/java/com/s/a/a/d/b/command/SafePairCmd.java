/*
 * Runs a pairing step that sends 0x03 followed by an 8-byte key as command type 0x16. It waits up
 * to 40 seconds and does not retry. Payloads pushed into onPayload are checked for the form [3,
 * result] and turned into a PairResult that callers read through getPairResult. Until a valid
 * reply arrives, that getter returns null.
 */
package com.s.a.a.d.b.command;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.meldavex.ble.command.BleCommand;
import com.meldavex.ble.command.PayloadHandler;

public class SafePairCmd extends BleCommand<ConfirmResp> implements PayloadHandler {

    private static final Logger LOG = LoggerFactory.getLogger(SafePairCmd.class.getSimpleName());

    private byte[] key;

    private PairResult pairResult;

    public SafePairCmd(byte[] key) {
        // The length check only logs. A key of the wrong length is still stored and sent as given.
        if (ArrayUtils.isEmpty(key) || key.length != 8) {
            LOG.error("key length must be 8!");
        }
        this.key = key;
        this.timeoutMs = 40000;
        this.retries = 0;
    }

    @Override
    protected Class<ConfirmResp> getResponseClass() {
        return ConfirmResp.class;
    }

    private void setPairResult(PairResult pairResult) {
        this.pairResult = pairResult;
    }

    public PairResult getPairResult() {
        return pairResult;
    }

    @Override
    public byte getCmdType() {
        return 0x16;
    }

    @Override
    public void onPayload(byte[] payload) {
        // Byte 1 maps 0 to failure and 1 to success. Any other value restores the earlier result,
        // so [3, 2] leaves getPairResult unchanged. Payloads of the wrong length or with the wrong
        // first byte are logged and also change nothing.
        if (payload.length != 2) {
            LOG.error("SafePairCmd resp data len not 2!");
        } else if (payload[0] != 3) {
            LOG.info("first data byte must be 03!");
        } else {
            LOG.info("safe pair user confirm res");
            PairResult previous = pairResult;
            pairResult = new PairResult();
            if (payload[1] == 0) {
                LOG.info("safe pair confirm fail!");
                pairResult.setSuccess(false);
            } else if (payload[1] == 1) {
                LOG.info("safe pair confirm succ!");
                pairResult.setSuccess(true);
            } else {
                pairResult = previous;
            }
        }
    }

    @Override
    public byte[] getPayload() {
        return ArrayUtils.addAll(new byte[]{3}, key);
    }

    @Override
    public int getFlags() {
        return 1;
    }

    public class PairResult {
        private boolean success;

        public PairResult() {
        }

        public boolean isSuccess() {
            return success;
        }

        private void setSuccess(boolean success) {
            this.success = success;
        }
    }

}
