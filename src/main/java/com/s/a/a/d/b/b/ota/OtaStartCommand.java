/*
 * Variant of OtaFlagCommand that sends only action byte 2 and the first two parts. The third part
 * is still reversed by the inherited constructor but is never sent.
 */
package com.s.a.a.d.b.b.ota;

import org.apache.commons.lang3.ArrayUtils;

public class OtaStartCommand extends OtaFlagCommand {

    public OtaStartCommand(byte[] firstPart, byte[] secondPart, byte[] thirdPart) {
        super(firstPart, secondPart, thirdPart);
    }

    @Override
    public byte[] getPayload() {
        return ArrayUtils.addAll(
                ArrayUtils.addAll(
                        new byte[]{OtaConstants.ACTION_TWO}
                        , getFirstPart()),
                getSecondPart());
    }
}
