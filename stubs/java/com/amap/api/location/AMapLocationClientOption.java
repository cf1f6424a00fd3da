// Stand-in for the AMap location SDK (not served): client options, the location mode and the
// interval between fixes.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum a_2 {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    a_2 mode = a_2.Hight_Accuracy;
    long interval = 2000L;

    /** Location mode. */
    public AMapLocationClientOption a(a_2 mode) {
        this.mode = mode;
        return this;
    }

    /** Interval between fixes, ms. */
    public AMapLocationClientOption a(long interval) {
        this.interval = interval;
        return this;
    }
}
