// Stand-in for the Landi B3 band SDK (com.landicorp, vendor SDK, not served): connection result (ok, code; 1 = connected and ready).
package com.landicorp.lklB3;

public interface BluetoothConnectListener {
    void isConnected(boolean ok, int code);
}
