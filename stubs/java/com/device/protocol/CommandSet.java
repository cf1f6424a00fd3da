// Stand-in for the Contec/Kangtai device protocol library (com.device.protocol, vendor SDK, not served): command frames sent to the device, written as [0x7D, command, args...].
package com.device.protocol;

public class CommandSet {
    private static byte[] cmd(int id, byte... args) {
        byte[] out = new byte[args.length + 2];
        out[0] = 0x7D;
        out[1] = (byte) id;
        System.arraycopy(args, 0, out, 2, args.length);
        return out;
    }

    /** Sets the device clock to now. */
    public static byte[] lastCommand() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        return cmd(1, (byte) (c.get(java.util.Calendar.YEAR) - 2000), (byte) (c.get(java.util.Calendar.MONTH) + 1),
                (byte) c.get(java.util.Calendar.DAY_OF_MONTH), (byte) c.get(java.util.Calendar.HOUR_OF_DAY),
                (byte) c.get(java.util.Calendar.MINUTE), (byte) c.get(java.util.Calendar.SECOND));
    }

    /** Pedometer settings: height, weight, sensitivity, hours, step goal, unit, week start. */
    public static byte[] lock(String height, String weight, int sensitivity, int hours, int goal, int unit, int week) {
        int h = Integer.parseInt(height), w = Integer.parseInt(weight);
        return cmd(2, (byte) h, (byte) w, (byte) sensitivity, (byte) hours, (byte) (goal >> 8), (byte) goal, (byte) unit, (byte) week);
    }

    public static byte[] EVENT_FINGER_TEMP() { return cmd(3); }

    public static byte[] EVENT_READY() { return cmd(4); }

    public static byte[] EVENT_ERROR() { return cmd(5); }

    public static byte[] EVENT_PLACE_FINGER() { return cmd(6); }

    public static byte[] requestSpo2Data() { return cmd(7); }

    public static byte[] requestStepsData() { return cmd(8); }
}
