// Stand-in for the MIO watch SDK (com.lorberia.sdk.ble.device, obfuscated vendor code, not served): connection to one watch.
// The watch's radio protocol is not had: what it answers comes from the Watch played for its
// address with l.playWatch(mac, watch); a watch not played does not answer a connect.
package com.lorberia.sdk.ble.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h {
    public interface c {
        void OnBluetoothClosed_MIO(String mac, String name);

        void OnDeviceConnected_MIO(String mac, String uid);

        void OnDeviceDisconnected_MIO(String mac, String name);
    }

    public interface d {
        void OnDeviceHRMChanged_MIO(int heart);
    }

    public interface f {
        void OnDeviceRSSIChanged_MIO(int rssi);
    }

    public interface b_2 {
        void OnDeviceBatteryChanged_MIO(int battery);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String name;
    private final String mac;
    private String uid;
    private boolean ota;
    private g commands;
    private BikeSensorListener bike;
    private c connection;
    private d hrm;
    private f rssi;
    private b_2 battery;
    private volatile boolean connected;

    h(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public void a(String uid) { this.uid = uid; }

    public void f(boolean ota) { this.ota = ota; }

    public void a(g cb) { commands = cb; }

    public void a(BikeSensorListener cb) { bike = cb; }

    public void a(c cb) { connection = cb; }

    public void a(d cb) { hrm = cb; }

    public void a(f cb) { rssi = cb; }

    public void a(b_2 cb) { battery = cb; }

    /** Connects; the watch answers with connected and its live heart rate. */
    public void a(Context context) {
        final l.Watch w = l.watch(mac);
        if (w == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                if (connection != null) connection.OnDeviceConnected_MIO(mac, uid);
                if (w.heartRate > 0 && hrm != null) hrm.OnDeviceHRMChanged_MIO(w.heartRate);
            }
        });
    }

    /** Asks for today's activity record. */
    public void z() {
        l.Watch w = l.watch(mac);
        if (connected && w != null && commands != null) commands.onGetTodayADLRecord(w.today, (byte) 0);
    }

    /** Asks for workout records; false when not connected. */
    public boolean d(boolean delete) {
        l.Watch w = l.watch(mac);
        if (!connected || w == null || commands == null) return false;
        commands.onGetWorkoutRecord(w.workout, (short) (w.workout == null ? 0 : 1), (short) 1, (byte) 0);
        return true;
    }

    /** Asks for Alpha2 records; false when not connected. */
    public boolean e(boolean delete) {
        l.Watch w = l.watch(mac);
        if (!connected || w == null || commands == null) return false;
        commands.onGetAlpha2Record(w.alpha2, (short) (w.alpha2 == null ? 0 : 1), (short) 1, (byte) 0);
        return true;
    }

    /** Ends the sync. */
    public void S() {
        if (connected && commands != null) commands.DidEndSYNC((byte) 0);
    }

    public void g() {
        if (connected) {
            connected = false;
            if (connection != null) connection.OnDeviceDisconnected_MIO(mac, name);
        }
    }

    public boolean h() {
        return connected;
    }
}
