/*
 * Builds the OTA action 3 request from three byte arrays and expects an OtaDataResponse, sent once
 * with a longer timeout. The constructor reverses the first two parts in place and keeps the third
 * in its given order. The setters store values unchanged.
 */
package com.s.a.a.d.b.b.ota;

import com.meldavex.ble.command.BleCommand;
import org.apache.commons.lang3.ArrayUtils;

public class OtaUpdateCommand extends BleCommand<OtaDataResponse> {

    private byte[] secondPart;
    private byte[] firstPart;
    private byte[] thirdPart;

    public OtaUpdateCommand(byte[] firstPart, byte[] secondPart, byte[] thirdPart) {
        // Retry count and timeout are inherited fields, set here to no retries and a 15000 ms (15
        // s) wait.
        this.retries = 0;
        this.timeoutMs = 15000;
        this.secondPart = secondPart;
        this.firstPart = firstPart;
        this.thirdPart = thirdPart;
        ArrayUtils.reverse(this.secondPart);
        ArrayUtils.reverse(this.firstPart);
    }

    public byte[] getFirstPart() {
        return firstPart;
    }

    public byte[] getSecondPart() {
        return secondPart;
    }

    public byte[] getThirdPart() {
        return thirdPart;
    }


    @Override
    public byte getCmdType() {
        return OtaMarker.TYPE;
    }

    public void setFirstPart(byte[] firstPart) {
        this.firstPart = firstPart;
    }

    public void setSecondPart(byte[] secondPart) {
        this.secondPart = secondPart;
    }

    public void setThirdPart(byte[] thirdPart) {
        this.thirdPart = thirdPart;
    }

    /**
     * The payload is 3, then the first, second and third parts; a null part adds no bytes.
     */
    @Override
    public byte[] getPayload() {
        return ArrayUtils.addAll(
                ArrayUtils.addAll(
                        ArrayUtils.addAll(
                                new byte[]{OtaConstants.ACTION_THREE}
                                , getFirstPart()),
                        getSecondPart()),
                getThirdPart());
    }

    @Override
    protected Class<OtaDataResponse> getResponseClass() {
        return OtaDataResponse.class;
    }

    @Override
    public int getFlags() {
        return 1;
    }
}
