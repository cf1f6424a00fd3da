/*
 * Parses a type 0x17 sleep reply. It takes an expected length from the response header, then reads
 * a 4-byte start minute, a 2-byte duration in minutes, and optional detail bytes, one per minute.
 * Callers read the results through getters after parsePayload. When the length check fails, the
 * constructor's zero and null values stay in place.
 */
package com.s.a.a.d.b.command;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.meldavex.ble.command.CmdResponse;
import com.s.a.util.ByteConverter;

public class SleepDataResp extends CmdResponse {

    private static final Logger LOG = LoggerFactory.getLogger(SleepDataResp.class.getSimpleName());
    private static final String TAG = "NEWSLEEP\uff1a";

    private Short dataLength;
    private int startMinute;
    private short continueMinute;
    private byte[] sleepDetail;

    public SleepDataResp() {
        dataLength = 0;
        startMinute = 0;
        continueMinute = 0;
        sleepDetail = null;
    }

    @Override
    public byte getCmdType() {
        return 0x17;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public void setDataLength(Short dataLength) {
        this.dataLength = dataLength;
    }

    public void setContinueMinute(short continueMinute) {
        this.continueMinute = continueMinute;
    }

    @Override
    public void parsePayload(byte[] payload) {
        boolean isNext = true;
        // The expected length comes from the status byte, placed at index 0 of a two-byte array,
        // when status is not -1. Otherwise it comes from the inherited extend bytes.
        if (getStatus() != -1) {
            byte[] dataLengthByte = new byte[2];
            dataLengthByte[0] = getStatus();
            dataLength = ByteConverter.bytesToShort(dataLengthByte);
            LOG.info(TAG + "dataLength = " + dataLength);
            // A mismatch with the actual payload length skips all field parsing. The parsed
            // dataLength is still stored.
            isNext = (payload.length == dataLength);
            if (!isNext) {
                payload = null;
            }
        } else {
            dataLength = ByteConverter.bytesToShort(extend);
            LOG.info(TAG + "dataLength = " + dataLength);
            isNext = (payload.length == dataLength);
            if (!isNext) {
                payload = null;
            }
        }
        if (isNext) {
            // Bytes 0 to 3 hold the start minute and bytes 4 and 5 the duration, both decoded by
            // ByteConverter.
            startMinute = ByteConverter.bytesToInt(ArrayUtils.subarray(payload, 0, 4));
            LOG.info(TAG + "startMinute = " + startMinute);
            continueMinute = ByteConverter.bytesToShort(ArrayUtils.subarray(payload, 4, 6));
            LOG.info(TAG + "continueMinute = " + continueMinute);
            // Detail is kept only when the payload is exactly 6 header bytes plus one byte per
            // minute. For example, continueMinute 30 needs dataLength 36, and sleepDetail then
            // holds bytes 6 to 35. Otherwise sleepDetail stays null.
            if (continueMinute != 0 && dataLength > 6 && dataLength == continueMinute + 6) {
                LOG.debug(TAG + "watch respone detail sleep data...");
                sleepDetail = ArrayUtils.subarray(payload, 6, dataLength);
            } else {
                LOG.error(TAG + "watch response no detail sleep data...");
            }
        }
    }

    public void setSleepDetail(byte[] sleepDetail) {
        this.sleepDetail = sleepDetail;
    }

    public Short getDataLength() {
        return dataLength;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public short getContinueMinute() {
        return continueMinute;
    }

    public byte[] getSleepDetail() {
        return sleepDetail;
    }

}
