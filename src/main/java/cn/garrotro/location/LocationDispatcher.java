/*
 * Process-wide relay between LocationHelper and one LocationCallback. Fixes go through
 * dispatchLocation and error messages through dispatchError.
 */
package cn.garrotro.location;

import com.amap.api.location.AMapLocation;

import cn.garrotro.location.callback.LocationCallback;

/**
 * Holds at most one listener; setListener replaces it. A dispatch with no listener set is dropped.
 */
public class LocationDispatcher {
    private LocationCallback listener;

    private LocationDispatcher() {
    }

    /**
     * JVM class loading creates INSTANCE once, on the first getInstance call.
     */
    private static class LocationDispatcherHolder {
        private static final LocationDispatcher INSTANCE = new LocationDispatcher();
    }

    public static LocationDispatcher getInstance() {
        return LocationDispatcherHolder.INSTANCE;
    }
    /**
     * Passing null stops delivery, because both dispatch methods then do nothing.
     */
    public void setListener(LocationCallback listener) {
        this.listener = listener;
    }
    /**
     * Package-private, so only code in this package, such as LocationHelper, can push results.
     */
    void dispatchLocation(AMapLocation location){
        if (listener != null) {
            listener.onLocation(location);
        }
    }
    void dispatchError(String errorMsg){
        if (listener != null) {
            listener.onError(errorMsg);
        }
    }
}
