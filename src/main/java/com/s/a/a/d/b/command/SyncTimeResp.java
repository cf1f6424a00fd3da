/*
 * Matches command type 6 replies and ignores their payload, so a SyncTimeCmd reply carries no
 * fields.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;

/**
 * 同步时间命令返回对象
 *
 */
public class SyncTimeResp extends CmdResponse {

    @Override
    public byte getCmdType() {
        return 6;
    }

    @Override
    public void parsePayload(byte[] data) {

    }

}
