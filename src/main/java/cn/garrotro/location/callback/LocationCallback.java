/*
 * Receives either a location fix or an error message from LocationDispatcher.
 */
package cn.garrotro.location.callback;

import com.amap.api.location.AMapLocation;

public interface LocationCallback {

    void onLocation(AMapLocation location);

    void onError(String errorMsg);


}
