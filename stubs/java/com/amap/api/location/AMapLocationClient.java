// Stand-in for the AMap location SDK (not served; its map service and key are unavailable): the
// location client, handing on to Android's LocationManager.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * In this stub, fixes come from Android's LocationManager, not from the AMap location service.
 * startLocation checks the location permission and picks GPS or network from the mode set by
 * setLocationOption, then requests updates at the option's interval on the main looper. It reports
 * code 12 or 13 to the listener instead of starting. stopLocation and onDestroy remove the updates
 * only once a start has succeeded.
 */
public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new AMapLocation(context, location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Sets the listener. */
    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Sets the options. */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Starts fixes: GPS in Hight_Accuracy/Device_Sensors mode, else network, whichever is on. */
    public void startLocation() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            deliver(new AMapLocation(context, "none", 12, "缺少定位权限"));
            return;
        }
        String provider = pickProvider();
        if (provider == null) {
            deliver(new AMapLocation(context, "none", 13, "定位失败，没有可用的定位方式"));
            return;
        }
        stopLocation();
        try {
            manager.requestLocationUpdates(provider, option.interval, 0f, updates, Looper.getMainLooper());
            started = true;
        } catch (SecurityException e) {
            deliver(new AMapLocation(context, provider, 12, "缺少定位权限"));
        }
    }

    /** Stops fixes. */
    public void stopLocation() {
        if (started) {
            manager.removeUpdates(updates);
            started = false;
        }
    }

    /** Stops fixes and drops the listener. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private String pickProvider() {
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (option.mode == AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            return network ? LocationManager.NETWORK_PROVIDER : null;
        }
        if (gps) {
            return LocationManager.GPS_PROVIDER;
        }
        if (option.mode == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy && network) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
