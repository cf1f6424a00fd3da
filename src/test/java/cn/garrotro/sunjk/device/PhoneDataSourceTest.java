/*
 * Checks that making the phone the data source turns off every bound device's source. A B3 binding
 * with types "1,2,8" is recorded, MyDeviceDetailLastActivity must show the phone box unchecked,
 * and confirming the phone must set the server's local-source flag to "true" while no binding
 * keeps status 1. setUp starts the server and stores the user id before each test, and state reads
 * the flag.
 */
package cn.garrotro.sunjk.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.support.PrefUtils;

/** The phone as data source. With a bound device's source open the phone's box is off; turning it on stops every device source. */
@RunWith(RobolectricTestRunner.class)
public class PhoneDataSourceTest {

    private static final String API = "https://api.example/health-api/device/";

    @Before
    public void setUp() throws Exception {
        AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.putString(app, "userId", "phone-user");
    }

    /**
     * Reads the local-source state from a different host than API; exceptions become
     * AssertionError so it can run inside waitFor.
     */
    private static String state() {
        try {
            return AppServer.post("https://api.service.example/health-api/device/getUserLocalDatasourceState",
                    AppServer.form("userId", "phone-user"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void enablingThePhoneStopsAllDeviceSources() throws Exception {
        AppServer.post(API + "bindNewDevice", AppServer.form("userId", "phone-user", "deviceId", "105", "deviceSn", "B3",
                "deviceNo", "AA:BB:CC:DD:EE:01", "deviceTitle", "B3", "deviceImg", "", "deviceType", "1,2,8", "description", ""));

        MyDeviceDetailLastActivity activity = Robolectric.setupActivity(MyDeviceDetailLastActivity.class);
        final CheckBox box = activity.findViewById(R.id.cb_data1);
        // Waits instead of asserting, so the screen can load its state before the click.
        AppServer.waitFor(() -> !box.isChecked()); // a device source is open: the phone is not the source

        box.performClick(); // checks the box and asks
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_queding).performClick();
        // The flag is matched as the quoted string "true", so the check depends on the server
        // sending it in that JSON form.
        AppServer.waitFor(() -> state().contains("\"isBindLocalDataSource\":\"true\""));
        assertTrue(box.isChecked());
        // No "status":"1" anywhere in the binding list means each device source was turned off.
        assertFalse(AppServer.post(API + "getAllBindDevice", AppServer.form("userId", "phone-user")).contains("\"status\":\"1\""));
    }
}
