// Stand-in for the YC pedometer watch SDK (com.yc.pedometer, vendor SDK, not served): firmware update checker. The vendor's update server is not reached: no version is known
// (b() answers 0), and the server callback is not called.
package com.yc.pedometer.b;

import android.content.Context;
import android.os.Handler;

import com.yc.pedometer.sdk.g;

public class a_2 {
    private static a_2 instance;
    private Handler handler;
    private g callback;

    public static synchronized a_2 a(Context context) {
        if (instance == null) instance = new a_2();
        return instance;
    }

    public void a(Handler handler) {
        this.handler = handler;
    }

    public void a() {
    }

    public void a(g callback) {
        this.callback = callback;
    }

    /** Status of the local firmware version against the server's: 0 = unknown. */
    public int b(String localVersion) {
        return 0;
    }
}
