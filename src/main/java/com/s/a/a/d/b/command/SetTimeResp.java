package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;

/**
 * 设置时间命令返回对象
 *
 */
public class SetTimeResp extends CmdResponse {

    @Override
    public byte getCmdType() {
        // Matches SetTimeCmd getCmdType(); the reply carries no fields.
        return 0x1F;
    }

    @Override
    public void parsePayload(byte[] data) {
    }

}
