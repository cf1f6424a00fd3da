/*
 * Exercises the location path: LocationHelper asks the platform LocationManager for updates, and
 * fixes reach the LocationCallback registered on the LocationDispatcher singleton as AMapLocation
 * objects. One test grants permission and simulates a GPS fix, then expects one fix with error
 * code 0 and the same coordinates. Another denies permission and expects no request to be made,
 * and a third dispatches with no listener. Both singletons outlive a test, so tearDown destroys
 * the helper and clears the listener.
 */
package cn.garrotro.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.location.AMapLocation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.garrotro.location.callback.LocationCallback;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the callback set in listen(); JUnit makes a new instance for each test, so every
     * test starts with empty lists.
     */
    private final List<AMapLocation> fixes = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    private void listen() {
        LocationDispatcher.getInstance().setListener(new LocationCallback() {
            @Override
            public void onLocation(AMapLocation location) {
                fixes.add(location);
            }

            @Override
            public void onError(String errorMsg) {
                errors.add(errorMsg);
            }
        });
    }

    @After
    public void tearDown() {
        // Both are process-wide singletons, so without this the next test would inherit a running
        // helper and a stale listener.
        LocationHelper.getInstance().destroy();
        LocationDispatcher.getInstance().setListener(null);
    }

    @Test
    public void fixFromLocationManagerReachesThePageListener() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        listen();

        LocationHelper.getInstance().startLocation(app);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        // Idling the main looper delivers the simulated fix to the callback before the asserts
        // run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fixes.size());
        assertEquals(0, fixes.get(0).getErrorCode());
        assertEquals(31.23, fixes.get(0).getLatitude(), 1e-9);
        assertEquals(121.47, fixes.get(0).getLongitude(), 1e-9);
    }

    @Test
    public void noFixIsRequestedWithoutLocationPermission() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        listen();

        LocationHelper.getInstance().startLocation(app);

        // Zero GPS requests shows the helper checked permission before registering for updates.
        assertEquals(0, shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertEquals(0, fixes.size());
    }

    @Test
    public void fixWithoutListenerIsDropped() {
        // Passes as long as dispatching a null fix or an error with no listener set throws
        // nothing.
        LocationDispatcher.getInstance().setListener(null);
        LocationDispatcher.getInstance().dispatchLocation(null);
        LocationDispatcher.getInstance().dispatchError("网络异常，无法定位");
    }
}
