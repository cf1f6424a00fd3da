// Stand-in for the YC pedometer watch SDK (com.yc.pedometer, vendor SDK, not served): command writer. The watch's command bytes are not had; each call is kept in order in
// written() as its method letter and arguments so a run can see what was sent.
package com.yc.pedometer.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class p {
    private static p instance;
    private final List<String> written = new ArrayList<String>();

    public static synchronized p a(Context context) {
        if (instance == null) instance = new p();
        return instance;
    }

    /** Hex text to bytes ("00A4" -> {0x00, 0xA4}). */
    public static byte[] b(String hex) {
        int n = hex.length() / 2;
        byte[] out = new byte[n];
        for (int x = 0; x < n; x++) {
            out[x] = (byte) Integer.parseInt(hex.substring(2 * x, 2 * x + 2), 16);
        }
        return out;
    }

    public List<String> written() {
        return written;
    }

    public void a(int height, int weight, int screenSeconds, int stepGoal, boolean raiseHand, boolean metric, int maxRate) {
        written.add("a:" + height + "," + weight + "," + screenSeconds + "," + stepGoal + "," + raiseHand + "," + metric + "," + maxRate);
    }

    public void b() { written.add("b"); }

    public void b(byte[] apdu) { written.add("apdu:" + apdu.length); }

    public void c() { written.add("c"); }

    public void d() { written.add("d"); }

    public void d(int type) { written.add("d:" + type); }

    public void f(int type) { written.add("f:" + type); }

    public void t() { written.add("t"); }

    public void C() { written.add("C"); }
}
