/*
 * Maps the first byte of a type 0 reply to one of the RESULT_ constants. The result is
 * RESULT_UNKNOWN until a reply is parsed.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;

/**
 * 来电命令返回对象
 *
 */
public class SmsResp extends CmdResponse {

    private int result = -1;

    public SmsResp() {
        super();
    }

    @Override
    public byte getCmdType() {
        return 0;
    }

    public static final int RESULT_FAIL = 0;
    public static final int RESULT_SUCCESS_1 = 1;
    public static final int RESULT_SUCCESS_2 = 2;
    public static final int RESULT_UNKNOWN = -1;

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public void parsePayload(byte[] payload) {
        // A null or empty payload leaves result unchanged, which is -1 on a new object.
        if (payload == null || payload.length < 1) {
            return;
        }

        byte b = payload[0];
        // Bytes 2, 1 and 0 map to the constants of the same value, and any other byte becomes -1.
        // For example, 5 gives RESULT_UNKNOWN.
        if (RESULT_SUCCESS_2 == b) {
            this.result = RESULT_SUCCESS_2;
        } else if (RESULT_SUCCESS_1 == b) {
            this.result = RESULT_SUCCESS_1;
        } else if (b == RESULT_FAIL) {
            this.result = RESULT_FAIL;
        } else {
            this.result = RESULT_UNKNOWN;
        }
    }

    public int getResult() {
        return result;
    }

}
