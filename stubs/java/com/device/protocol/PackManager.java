// Stand-in for the Contec/Kangtai device protocol library (com.device.protocol, vendor SDK, not served): frame parser.
// The device's frame layout is not had; this stand-in reads frames as [code, payload...]: the
// code (1-20) is the event the library reports; code 6 carries 8-byte SpO2 records
// (y m d h min s spo2 pulse) and code 10 9-byte day-step records, which are kept in the pack lists.
// A frame shorter than its record, or an unknown code, answers 0.
package com.device.protocol;

public class PackManager {
    private final PackList spo2 = new PackList();
    private final PackList steps = new PackList();

    public int parse(byte[] buf, int size) {
        if (buf == null || size < 1 || size > buf.length) return 0;
        int code = buf[0] & 0xff;
        if (code < 1 || code > 20) return 0;
        int rec = code == 6 ? 8 : code == 10 ? 9 : 0;
        if (rec > 0) {
            if ((size - 1) % rec != 0 || size == 1) return 0;
            for (int at = 1; at < size; at += rec) {
                byte[] r = new byte[rec];
                System.arraycopy(buf, at, r, 0, rec);
                (code == 6 ? spo2 : steps).add(r);
            }
        }
        return code;
    }

    public PackList spo2Packs() {
        return spo2;
    }

    public PackList stepPacks() {
        return steps;
    }
}
