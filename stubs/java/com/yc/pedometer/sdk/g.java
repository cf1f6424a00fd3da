// Stand-in for the YC pedometer watch SDK (com.yc.pedometer, vendor SDK, not served): firmware server callback.
package com.yc.pedometer.sdk;

public interface g {
    void OnServerCallback(int status);
}
