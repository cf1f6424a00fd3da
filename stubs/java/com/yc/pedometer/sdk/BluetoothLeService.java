// Stand-in for the YC pedometer watch SDK (com.yc.pedometer, vendor SDK, not served): the SDK's link to the watch.
// The watch's own protocol is not had: a test or run plays the watch through result(...) and
// data(...), which reach the device callback on the main thread as the SDK would report them.
package com.yc.pedometer.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

public class BluetoothLeService {
    private final Handler main = new Handler(Looper.getMainLooper());
    private e callback;
    private Handler handler;
    private BluetoothDevice device;
    private int polls;

    public void a(e callback) {
        this.callback = callback;
    }

    public void a(Handler handler) {
        this.handler = handler;
    }

    /** Poll from the app (about once a second): counts while connected. */
    public void c() {
        if (device != null) polls++;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    boolean connect(BluetoothDevice device) {
        this.device = device;
        result(true, 20);
        return true;
    }

    void disconnect() {
        if (device != null) {
            device = null;
            result(false, 19);
        }
    }

    /** The watch reports a status (20 connected, 19 disconnected, 6 time synced, 2 steps synced, ...). */
    public void result(final boolean ok, final int status) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.OnResult(ok, status);
            }
        });
    }

    /** The watch sends data with a status (32 channel open, 33 closed, 34 channel test). */
    public void data(final boolean ok, final int status, final byte[] raw) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.OnDataResult(ok, status, raw);
            }
        });
    }
}
