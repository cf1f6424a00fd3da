// Stand-in for the YC pedometer watch SDK (com.yc.pedometer, vendor SDK, not served): sleep listener.
package com.yc.pedometer.sdk;

public interface k {
    void onSleepChange();
}
