/*
 * Sends the one-byte OTA request with action 4. The reply is typed as OtaAppInfoResponse, which
 * OtaResponse also builds for action 4.
 */
package com.s.a.a.d.b.b.ota;

import com.meldavex.ble.command.BleCommand;

public class OtaQueryCommand extends BleCommand<OtaAppInfoResponse> {

    @Override
    public byte getCmdType() {
        return OtaMarker.TYPE;
    }

    @Override
    public byte[] getPayload() {
        byte[] res = new byte[1];
        res[0] = OtaConstants.ACTION_FOUR;
        return res;
    }

    @Override
    protected Class<OtaAppInfoResponse> getResponseClass() {
        return OtaAppInfoResponse.class;
    }

    @Override
    public int getFlags() {
        return 1;
    }
}
