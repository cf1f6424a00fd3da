// Stand-in for the Landi B3 band SDK (com.landicorp, vendor SDK, not served): band controller.
// The band's radio protocol is not had: a test or run plays a band in range with playBand(mac, band);
// connecting to an address with no band in range (or with Bluetooth off) reports (false, -1).
// Each read waits the band's answer time (Band.answerMs), as a read over the air does.
package com.landicorp.android.ldlklsdkcontroller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;
import com.landicorp.lklB3.BluetoothConnectListener;

import java.util.HashMap;
import java.util.Map;

public class LDLKLBandControllerAdapter {

    /** What a band holds: sleep records by tag, today's sleep and sport, heart rate, step size (cm). */
    public static class Band {
        public final Map<Integer, LDSleepRecord> history = new HashMap<Integer, LDSleepRecord>();
        public LDSleepRecord currentSleep;
        public LDSportRecord currentSport;
        public int heartRate;
        public int stepSize = 70;
        /** Time the band takes to answer one read over the air. */
        public long answerMs = 100;
    }

    private static final Map<String, Band> inRange = new HashMap<String, Band>();

    public static void playBand(String mac, Band band) {
        if (band == null) inRange.remove(mac); else inRange.put(mac, band);
    }

    private final Context context;
    private HashMap<String, String> params = new HashMap<String, String>();
    private Band band;

    public LDLKLBandControllerAdapter(Context context) {
        this.context = context;
    }

    public void setConnectParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void connectBLEBlueTooth(final BluetoothConnectListener listener) {
        BluetoothManager m = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = m == null ? null : m.getAdapter();
        final Band found = adapter != null && adapter.isEnabled() ? inRange.get(params.get("btaddr")) : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                band = found;
                listener.isConnected(found != null, found != null ? 1 : -1);
            }
        }).start();
    }

    public void disConnect() {
        band = null;
    }

    /** kcal from body and walk: distance (step length 0.415 x height) times weight times 1.036. */
    public int getCalorie(int sex, int height, int weight, int age, int step, int duration) {
        double km = step * height * 0.415 / 100000.0;
        return (int) Math.round(km * weight * 1.036);
    }

    private Band answer() {
        Band b = band;
        if (b != null && b.answerMs > 0) {
            try {
                Thread.sleep(b.answerMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return b;
    }

    /** Tags of the stored sleep records, 2 bytes each, big-endian. */
    public byte[] effectiveSleepTaglist() {
        Band band = answer();
        if (band == null) return null;
        byte[] out = new byte[band.history.size() * 2];
        int x = 0;
        for (Integer tag : band.history.keySet()) {
            out[x++] = (byte) (tag >> 8);
            out[x++] = (byte) (tag & 0xff);
        }
        return out;
    }

    public LDSleepRecord getHistorySleepRecord(int tag) {
        Band band = answer();
        return band == null ? null : band.history.get(tag);
    }

    public LDSleepRecord getCurrentSleepRecord() {
        Band band = answer();
        return band == null ? null : band.currentSleep;
    }

    public LDSportRecord getCurrentSportRecord() {
        Band band = answer();
        return band == null ? null : band.currentSport;
    }

    public int getStepSize() {
        return band == null ? 0 : band.stepSize;
    }

    public int getHeartRate() {
        Band band = answer();
        if (band == null) throw new IllegalStateException("band not connected");
        return band.heartRate;
    }
}
