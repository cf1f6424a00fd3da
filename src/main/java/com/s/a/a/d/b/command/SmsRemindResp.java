package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;

/**
 * 提醒设置命令返回对象
 *
 */
public class SmsRemindResp extends CmdResponse {

    /**
     * Same value as SmsRemindCmd getCmdType(); the payload is ignored.
     */
    @Override
    public byte getCmdType() {
        return 0x01;
    }

    @Override
    public void parsePayload(byte[] payload) {
    }
}
