/*
 * Builds the OTA action 2 request from three byte arrays, joined after the action byte, and parses
 * the reply as OtaInitResponse. The constructor reverses each part in place before use.
 * encodeFlags builds a flag value from two booleans. The setters replace parts without reversing
 * them.
 */
package com.s.a.a.d.b.b.ota;

import com.meldavex.ble.command.BleCommand;
import com.s.a.util.HexUtil;
import org.apache.commons.lang3.ArrayUtils;

public class OtaFlagCommand extends BleCommand<OtaInitResponse> {

    private byte[] secondPart;
    private byte[] firstPart;
    private byte[] thirdPart;

    private static final int FLAG_ONE = 0x1;
    private static final int FLAG_TWO = 0x2;

    /**
     * The caller's arrays are reversed in place, not copied, so they are changed after
     * construction. ArrayUtils.reverse ignores null parts.
     */
    public OtaFlagCommand(byte[] firstPart, byte[] secondPart, byte[] thirdPart) {
        this.secondPart = secondPart;
        this.firstPart = firstPart;
        this.thirdPart = thirdPart;
        ArrayUtils.reverse(this.secondPart);
        ArrayUtils.reverse(this.firstPart);
        ArrayUtils.reverse(this.thirdPart);
    }

    public static final byte[] encodeFlags(boolean flags1, boolean flags2) {
        // At least one flag must be true, or an IllegalArgumentException is thrown.
        if (!flags1 && !flags2) {
            throw new IllegalArgumentException("arg should be at least one true val!");
        }

        int flags = 0;

        // flags2 contributes value 2 and flags1 ORs in value 1, so both true gives 3 and only
        // flags1 gives 1.
        if (flags2) {
            flags = FLAG_TWO;
        }

        if (flags1) {
            flags |= FLAG_ONE;
        }

        return HexUtil.toBytes(flags);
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

    /**
     * Values set here are stored as given, without the reversal the constructor applies.
     */
    public void setFirstPart(byte[] firstPart) {
        this.firstPart = firstPart;
    }

    public void setSecondPart(byte[] secondPart) {
        this.secondPart = secondPart;
    }

    public void setThirdPart(byte[] thirdPart) {
        this.thirdPart = thirdPart;
    }

    @Override
    public byte[] getPayload() {
        // ArrayUtils.addAll treats a null part as empty, so a missing part adds no bytes.
        return ArrayUtils.addAll(
                ArrayUtils.addAll(
                        ArrayUtils.addAll(
                                new byte[]{OtaConstants.ACTION_TWO}
                                , getFirstPart()),
                        getSecondPart()),
                getThirdPart());
    }

    @Override
    protected Class<OtaInitResponse> getResponseClass() {
        return OtaInitResponse.class;
    }

    @Override
    public int getFlags() {
        return 1;
    }
}
