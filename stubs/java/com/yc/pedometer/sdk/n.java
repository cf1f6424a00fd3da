// Stand-in for the YC pedometer watch SDK (com.yc.pedometer, vendor SDK, not served): step listener.
package com.yc.pedometer.sdk;

public interface n {
    void onStepChange(com.yc.pedometer.a.k info);
}
