// Stand-in for the YC pedometer watch SDK (com.yc.pedometer, vendor SDK, not served): service operator.
// Scans with BluetoothAdapter.startLeScan (hits go to the d listener); connect(mac) opens the
// watch's link in BluetoothLeService, which reports 20 (connected) to the device callback.
package com.yc.pedometer.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class a_2 {
    private static a_2 instance;
    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothLeService service;
    private d scanListener;
    private j statusListener;
    private final BluetoothAdapter.LeScanCallback leScan = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (scanListener != null) scanListener.LeScanCallback(device, rssi);
        }
    };

    private a_2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized a_2 a(Context context) {
        if (instance == null) instance = new a_2(context);
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return instance;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager m = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return m == null ? null : m.getAdapter();
    }

    /** Starts the SDK service; listeners hear 39 once it is ready. */
    public void a() {
        if (service == null) service = new BluetoothLeService();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) statusListener.OnServiceStatuslt(39);
            }
        });
    }

    public void a(d listener) {
        scanListener = listener;
    }

    public void a(j listener) {
        statusListener = listener;
    }

    /** Connects the watch at mac; false when Bluetooth is off, the address is bad or the service is not started. */
    public boolean a(String mac) {
        BluetoothAdapter a = adapter();
        if (service == null || a == null || !a.isEnabled() || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        return service.connect(a.getRemoteDevice(mac));
    }

    public void c() {
        BluetoothAdapter a = adapter();
        if (a != null) a.startLeScan(leScan);
    }

    public void d() {
        BluetoothAdapter a = adapter();
        if (a != null) a.stopLeScan(leScan);
    }

    public BluetoothLeService e() {
        return service;
    }

    public void f() {
        if (service != null) service.disconnect();
    }
}
