// Stand-in for the MIO watch SDK (com.lorberia.sdk.ble.device, obfuscated vendor code, not served): device manager.
// Scans with BluetoothAdapter.startLeScan (every named device is reported, then completion after
// the given seconds). Watches are played by a test or run with playWatch(mac, watch).
package com.lorberia.sdk.ble.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class l {
    public interface a_2 {
        void OnBluetoothClosed_MIO();

        void OnDeviceFound_MIO(String name, String address, String uid, String device, String dfuType, int rssi);

        void OnScanCompleted_MIO();
    }

    /** What a played watch answers. */
    public static class Watch {
        public o.c today;
        public o.g alpha2;
        public o.ak workout;
        public int heartRate;
    }

    private static final Map<String, Watch> watches = new HashMap<String, Watch>();
    private static l instance;

    public static void playWatch(String mac, Watch w) {
        if (w == null) watches.remove(mac); else watches.put(mac, w);
    }

    static Watch watch(String mac) {
        return watches.get(mac);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private a_2 listener;
    private BluetoothAdapter adapter;
    private final BluetoothAdapter.LeScanCallback leScan = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (listener != null && device.getName() != null) {
                listener.OnDeviceFound_MIO(device.getName(), device.getAddress(), null, device.getName(), "", rssi);
            }
        }
    };
    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            d();
            if (listener != null) listener.OnScanCompleted_MIO();
        }
    };

    public static synchronized l c() {
        if (instance == null) instance = new l();
        return instance;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Asks the user to switch Bluetooth on. */
    public void a(Activity activity) {
        activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    public void a(Context context, int mode, int seconds) {
        BluetoothManager m = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = m == null ? null : m.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            if (listener != null) listener.OnBluetoothClosed_MIO();
            return;
        }
        main.removeCallbacks(complete);
        adapter.startLeScan(leScan);
        main.postDelayed(complete, seconds * 1000L);
    }

    public h a(String name, String mac) {
        return new h(name, mac);
    }

    public void d() {
        main.removeCallbacks(complete);
        if (adapter != null) adapter.stopLeScan(leScan);
    }
}
