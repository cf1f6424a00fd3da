// Stand-in for the YC pedometer watch SDK (com.yc.pedometer, vendor SDK, not served): device callback.
package com.yc.pedometer.sdk;

public interface e {
    void OnResult(boolean result, int status);

    void OnDataResult(boolean result, int status, byte[] data);

    void onCharacteristicWriteCallback(int status);

    void onIbeaconWriteCallback(boolean result, int type, int code, String value);

    void onQueryDialModeCallback(boolean result, int mode, int width, int height);

    void onControlDialCallback(boolean result, int mode, int status);
}
