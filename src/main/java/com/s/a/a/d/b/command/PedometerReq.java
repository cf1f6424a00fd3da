/*
 * Command 0x3 whose single payload byte is the value plus an offset chosen by type: 0 for type 1,
 * 224 for type 2, 208 for type 3.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.BleCommand;

/**
 * Pedometer setting request
 *
 */
public class PedometerReq extends BleCommand<StepDataResp> {

    public static final int PEDO_TYPE_1 = 1;
    public static final int PEDO_TYPE_2 = 2;
    public static final int PEDO_TYPE_3 = 3;

    private int value;
    private int type;

    public PedometerReq(int value, int type) {
        setValue(value);
        setType(type);
    }

    public int getValue() {
        return this.value;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public byte getCmdType() {
        return 0x3;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public byte[] getPayload() {
        byte[] payload;

        // type决定value所加的基准偏移
        switch (type) {
            case PEDO_TYPE_1:
                payload = new byte[]{(byte) (0 + value)};
                break;

            case PEDO_TYPE_2:
                payload = new byte[]{(byte) (224 + value)};
                break;

            case PEDO_TYPE_3:
                payload = new byte[]{(byte) (208 + value)};
                break;

            default:
                // The type is checked only here, when getPayload is called, not in setType, so an
                // unknown type is accepted until the payload is built.
                throw new IllegalArgumentException("pedo type not support!");
        }

        return payload;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected Class<StepDataResp> getResponseClass() {
        return StepDataResp.class;
    }
}
