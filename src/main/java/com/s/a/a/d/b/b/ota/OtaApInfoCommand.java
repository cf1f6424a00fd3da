/*
 * Sends the one-byte OTA request with action 1 and expects an OtaCurrentDeviceInfoResponse.
 * OtaResponse builds that same type for action 1 replies.
 */
package com.s.a.a.d.b.b.ota;

import com.meldavex.ble.command.BleCommand;

public class OtaApInfoCommand extends BleCommand<OtaCurrentDeviceInfoResponse> {

    @Override
    public byte getCmdType() {
        return OtaMarker.TYPE;
    }

    @Override
    public byte[] getPayload() {
        byte[] res = new byte[1];
        res[0] = OtaConstants.ACTION_ONE;
        return res;
    }

    @Override
    protected Class<OtaCurrentDeviceInfoResponse> getResponseClass() {
        return OtaCurrentDeviceInfoResponse.class;
    }

    @Override
    public int getFlags() {
        return 1;
    }
}
