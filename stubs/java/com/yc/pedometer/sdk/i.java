// Stand-in for the YC pedometer watch SDK (com.yc.pedometer, vendor SDK, not served): heart-rate listener.
package com.yc.pedometer.sdk;

public interface i {
    void onRateChange(int rate, int type);
}
