// Stand-in for the AMap location SDK (not served; its map service and key are unavailable):
// the location listener, called with each fix or error.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
