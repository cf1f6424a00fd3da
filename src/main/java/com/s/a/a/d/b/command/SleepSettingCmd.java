/*
 * Sends command type 0x17 with a mode byte (SLEEP_ON or SLEEP_OFF) and two shorts for start and
 * end time. The reply is parsed as SleepDataResp.
 */
package com.s.a.a.d.b.command;

import org.apache.commons.lang3.ArrayUtils;
import com.meldavex.ble.command.BleCommand;
import com.s.a.util.ByteConverter;

public class SleepSettingCmd extends BleCommand<SleepDataResp> {

    public static final byte SLEEP_ON = 1;
    public static final byte SLEEP_OFF = 0;

    private byte mode;
    private short startTime;
    private short endTime;

    public SleepSettingCmd(byte mode, short startTime, short endTime) {
        this.mode = mode;
        this.startTime = startTime;
        this.endTime = endTime;
        // An endTime above 100 raises the timeout from 10 to 15 seconds.
        if (endTime > 100) {
            timeoutMs = 15000;
        } else {
            timeoutMs = 10000;
        }
    }

    @Override
    protected Class<SleepDataResp> getResponseClass() {
        return SleepDataResp.class;
    }

    @Override
    public byte getCmdType() {
        return 0x17;
    }

    @Override
    public byte[] getPayload() {
        byte[] b = ByteConverter.shortToBytes(startTime);
        byte[] b2 = ByteConverter.shortToBytes(endTime);
        // The payload is 5 bytes: mode, then startTime and endTime as shortToBytes gives them.
        // Adding to a null array starts a new one-element array.
        return ArrayUtils.addAll(ArrayUtils.addAll(ArrayUtils.add((byte[]) null, mode), b), b2);
    }

}
