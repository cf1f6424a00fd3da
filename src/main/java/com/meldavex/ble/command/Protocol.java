/*
 * Shared protocol constants: command type bytes, the 0xFF extended-length marker and the payload
 * size limits used in framing.
 */
package com.meldavex.ble.command;

public class Protocol {
    public static final byte CMD_RESET = 0x17;
    public static final byte CMD_STATUS = 0x77;
    public static final byte CMD_DEVICE_INFO = 0x57;
    /**
     * Replies of this type are paired with the waiting command even when its type differs.
     */
    public static final byte CMD_ERROR_CODE = (byte) 0x88;
    public static final byte CMD_SET_PARAM = 0x20;

    public static final byte CMD_CODE_0 = 0x00;
    public static final byte CMD_CODE_1 = 0x01;
    public static final byte CMD_CODE_2 = 0x02;
    public static final byte CMD_CODE_3 = 0x03;
    public static final byte CMD_CODE_5 = 0x05;
    public static final byte CMD_CODE_6 = 0x06;
    public static final byte CMD_CODE_8 = 0x08;
    public static final byte CMD_CODE_10 = 0x0A;
    public static final byte CMD_CODE_12 = 0x0C;
    public static final byte CMD_CODE_16 = 0x10;
    public static final byte CMD_CODE_20 = 0x14;
    public static final byte CMD_CODE_22 = 0x16;
    public static final byte CMD_CODE_25 = 0x19;
    public static final byte CMD_CODE_26 = 0x1A;
    public static final byte CMD_CODE_27 = 0x1B;
    public static final byte CMD_CODE_29 = 0x1D;
    public static final byte CMD_CODE_30 = 0x1E;
    public static final byte CMD_CODE_31 = 0x1F;

    /**
     * Marks an extended length in both directions: in the request length position and in the reply
     * status byte.
     */
    public static final byte EXT_LEN_MARKER = (byte) 0xFF;

    /**
     * Requests under 249 bytes use one length byte, 249 to 268 the extended form; longer payloads
     * are rejected.
     */
    public static final int MAX_EXT_DATA = 268;
    public static final int MAX_SHORT_DATA = 249;

    public static final String VERSION_1_67 = "1.67";
    public static final String VERSION_1_70 = "1.70";
    public static final String VERSION_1_71 = "1.71";
    public static final String VERSION_1_72 = "1.72";
    public static final String VERSION_1_73 = "1.73";
}
