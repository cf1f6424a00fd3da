/*
 * Sends command type 0x1F carrying a 4-byte time value. SetTimeResp accepts the reply without
 * reading any fields.
 */
package com.s.a.a.d.b.command;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.meldavex.ble.command.BleCommand;
import com.s.a.util.HexUtil;

/**
 * 对时命令
 *
 */
public class SetTimeCmd extends BleCommand<SetTimeResp> {

    private static final Logger LOG = LoggerFactory.getLogger(SetTimeCmd.class.getSimpleName());

    private int time;

    public SetTimeCmd(int time) {
        this.time = time;
    }

    @Override
    protected Class<SetTimeResp> getResponseClass() {
        return SetTimeResp.class;
    }

    @Override
    public byte getCmdType() {
        return 0x1F;
    }

    @Override
    public byte[] getPayload() {
        byte[] bs = HexUtil.intToBytes4(time);
        // The bytes from intToBytes4 go out in reverse order, bs[3] first and bs[0] last.
        return new byte[]{bs[3], bs[2], bs[1], bs[0]};
    }
}
