/*
 * Builds the command frames that BloodPressureClient writes to the monitor. Each starts with 0xCC
 * 0xCC, holds a length value L at index 3 and is L+5 bytes long, the same length rule parseByte
 * applies to incoming frames. Each call returns a new array, so a caller can change it without
 * affecting later calls.
 */
package com.renrifen.sdk.core.device;

public class CommandBytes {

    //初始化
    public static byte[] getInitCommand() {
        // Sent after an identity frame (04/03) is parsed, following a 500 ms pause on the reader
        // thread.
        byte[] commandBytes = new byte[8];
        commandBytes[0] = (byte) 0xCC;
        commandBytes[1] = (byte) 0xCC;
        commandBytes[2] = (byte) 0x02;
        commandBytes[3] = (byte) 0x03;
        commandBytes[4] = (byte) 0x04;
        commandBytes[5] = (byte) 0x04;
        commandBytes[6] = (byte) 0x00;
        commandBytes[7] = (byte) 0x0D;
        return commandBytes;
    }

    //配置命令
    public static byte[] getConfigCommand(int voiceVolume, int voiceLanguage,
                                          int heartbeatIntensity, int heartbeatDuration,
                                          int defaultMeasureModel, int showResultTiming) {

        // The only 13-byte command: L=8 at index 3 gives 8+5=13.
        byte[] commandBytes = new byte[13];
        commandBytes[0] = (byte) 0xCC;
        commandBytes[1] = (byte) 0xCC;
        commandBytes[2] = (byte) 0x02;
        commandBytes[3] = (byte) 0x08;
        commandBytes[4] = (byte) 0x03;
        commandBytes[5] = (byte) 0x02;
        commandBytes[6] = (byte) 0x0E;
        commandBytes[7] = (byte) 0x0B;
        commandBytes[8] = (byte) 0x01;
        commandBytes[9] = (byte) 0x01;
        commandBytes[10] = (byte) 0x01;
        commandBytes[11] = (byte) 0x01;
        commandBytes[12] = (byte) 0x02;

        return commandBytes;
    }

    //同步命令
    public static byte[] getSyncCommand() {
        // Sent in reply to an incoming 01/01 frame whose byte 6 is 0.
        byte[] commandBytes = new byte[8];
        commandBytes[0] = (byte) 0xCC;
        commandBytes[1] = (byte) 0xCC;
        commandBytes[2] = (byte) 0x02;
        commandBytes[3] = (byte) 0x03;
        commandBytes[4] = (byte) 0x04;
        commandBytes[5] = (byte) 0x03;
        commandBytes[6] = (byte) 0x00;
        commandBytes[7] = (byte) 0x0C;

        return commandBytes;
    }

    //准备测量
    public static byte[] getPrepareCommand() {
        // Sent when reading starts and in reply to a 01/01 frame whose byte 6 is 1.
        byte[] commandBytes = new byte[8];
        commandBytes[0] = (byte) 0xCC;
        commandBytes[1] = (byte) 0xCC;
        commandBytes[2] = (byte) 0x02;
        commandBytes[3] = (byte) 0x03;
        commandBytes[4] = (byte) 0x01;
        commandBytes[5] = (byte) 0x01;
        commandBytes[6] = (byte) 0x00;
        commandBytes[7] = (byte) 0x07;

        return commandBytes;
    }

    //开始测量
    public static byte[] getStartMeasureCommand() {
        // Sent by startMeasure only when the status is STATUS_MEASURE_PREPARED.
        byte[] commandBytes = new byte[8];

        commandBytes[0] = (byte) 0xCC;
        commandBytes[1] = (byte) 0xCC;
        commandBytes[2] = (byte) 0x02;
        commandBytes[3] = (byte) 0x03;
        commandBytes[4] = (byte) 0x01;
        commandBytes[5] = (byte) 0x02;
        commandBytes[6] = (byte) 0x00;
        commandBytes[7] = (byte) 0x08;

        return commandBytes;
    }

    //停止测量
    public static byte[] getStopMeasureCommand() {
        byte[] commandBytes = new byte[8];
        commandBytes[0] = (byte) 0xCC;
        commandBytes[1] = (byte) 0xCC;
        commandBytes[2] = (byte) 0x02;
        commandBytes[3] = (byte) 0x03;
        commandBytes[4] = (byte) 0x01;
        commandBytes[5] = (byte) 0x03;
        commandBytes[6] = (byte) 0x00;
        commandBytes[7] = (byte) 0x09;

        return commandBytes;
    }

    //手动排气
    public static byte[] getReleaseCommand() {
        byte[] commandBytes = new byte[8];
        commandBytes[0] = (byte) 0xCC;
        commandBytes[1] = (byte) 0xCC;
        commandBytes[2] = (byte) 0x02;
        commandBytes[3] = (byte) 0x03;
        commandBytes[4] = (byte) 0x01;
        commandBytes[5] = (byte) 0x04;
        commandBytes[6] = (byte) 0x00;
        commandBytes[7] = (byte) 0x0A;

        return commandBytes;
    }
}
