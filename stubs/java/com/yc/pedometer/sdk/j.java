// Stand-in for the YC pedometer watch SDK (com.yc.pedometer, vendor SDK, not served): service status listener (39 = service ready).
package com.yc.pedometer.sdk;

public interface j {
    void OnServiceStatuslt(int status);
}
