/*
 * Answers one yes-or-no question from two checks: whether a location permission is held, and then
 * whether a location provider is switched on.
 */
package cn.garrotro.log;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

/**
 * Whether location updates can start: a location permission is granted and a provider is on.
 */
public class LocationCheck {

    public static boolean canStart(Context context) {
        // Either permission is enough. For example, coarse granted with fine denied still counts
        // as granted.
        boolean granted = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A null LocationManager gives false. Otherwise GPS or the network provider on its own is
        // enough to return true.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
