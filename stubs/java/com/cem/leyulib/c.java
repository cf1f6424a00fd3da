// Stand-in for the CEM LeYu thermometer library (com.cem.leyulib, vendor SDK, not served): frame parser.
// The thermometer's frame layout is not had; this stand-in reads the frame a test or run feeds as
// [kind, tempHigh, tempLow]: kind 0x01 real-time (f) or 0x02 data log (e), temperature in 0.01 C
// big-endian. Other frames are dropped.
package com.cem.leyulib;

public class c {
    private d listener;

    public void a(d listener) {
        this.listener = listener;
    }

    public void a(byte[] raw) {
        if (raw == null || raw.length < 3 || listener == null) return;
        double celsius = (((raw[1] & 0xff) << 8) | (raw[2] & 0xff)) / 100.0;
        if (raw[0] == 0x01) {
            f r = new f();
            r.d = celsius;
            listener.onData(r);
        } else if (raw[0] == 0x02) {
            e r = new e();
            r.d = celsius;
            listener.onData(r);
        }
    }
}
