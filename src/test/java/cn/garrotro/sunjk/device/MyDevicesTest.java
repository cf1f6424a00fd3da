/*
 * Drives the my-devices screens against the app's server. openBoundWatch registers an M6 watch
 * with the SDK, records the binding on the server, opens the device list and follows its first row
 * into the detail activity. The first test switches the second data source off and then on,
 * checking each change in the server's binding list through bindingsHold, then unbinds and expects
 * the record to be gone. The second test deletes the binding behind the screen, so the switch is
 * refused and the box must be checked again with a toast.
 */
package cn.garrotro.sunjk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.support.PrefUtils;

/** Jobs 8-9: my devices lists the bindings and the phone; a binding's data sources are stopped and opened, and the binding deleted. */
@RunWith(RobolectricTestRunner.class)
public class MyDevicesTest {

    /**
     * Base of the device endpoints; getAllBindDevice, delBindDevice and bindNewDevice are appended
     * to it.
     */
    private static final String API = "https://api.example/health-api/device/";

    /**
     * Returns the raw response text of the binding list, always for the user "owner", so only the
     * first test can use it.
     */
    private static String bindings() throws Exception {
        return AppServer.post(API + "getAllBindDevice", AppServer.form("userId", "owner"));
    }

    @Test
    public void bindingIsListedSwitchedAndDeleted() throws Exception {
        MyDeviceDetailActivity detail = openBoundWatch("owner", "AA:00:00:00:00:06");
        // The second label and its box cb_data2 are checked against the binding entry with
        // deviceType 2, the second of the "1,2" types bound in openBoundWatch.
        assertEquals("睡眠数据源", ((TextView) detail.findViewById(R.id.datasource_textview2)).getText().toString());
        CheckBox sleep = detail.findViewById(R.id.cb_data2);
        assertTrue(sleep.isChecked());

        sleep.performClick(); // off: stopped at once
        // Polls the server rather than the box, so the step passes only once the stored status for
        // deviceType 2 reads 0.
        AppServer.waitFor(() -> bindingsHold("\"deviceType\":\"2\",\"deviceName\":\"睡眠\",\"status\":\"0\""));
        sleep.performClick(); // on: after confirming
        // Switching on needs the dialog's confirm button; switching off above needed none.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_queding).performClick();
        AppServer.waitFor(() -> bindingsHold("\"deviceType\":\"2\",\"deviceName\":\"睡眠\",\"status\":\"1\""));

        detail.findViewById(R.id.btn_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_queding).performClick();
        // The activity finishes only after the unbind has run, so waiting on isFinishing orders
        // the check below after the deletion.
        AppServer.waitFor(detail::isFinishing); // SDK unbind, then the record is deleted
        // "M6" is the deviceSn sent at bind time, so its absence anywhere in the response means
        // the record was deleted.
        assertFalse(bindings().contains("M6"));
    }

    @Test
    public void aRefusedSwitchPutsTheBoxBack() throws Exception {
        MyDeviceDetailActivity detail = openBoundWatch("refused", "AA:00:00:00:00:16");
        CheckBox sleep = detail.findViewById(R.id.cb_data2);
        assertTrue(sleep.isChecked());

        // Deletes device 108 for this user directly on the server, so the screen still shows the
        // box checked but the switch below has no binding to act on.
        AppServer.post(API + "delBindDevice", AppServer.form("userId", "refused", "deviceId", "108")); // gone meanwhile
        sleep.performClick(); // off: the server refuses
        // The click first clears the box; waiting until it is checked again shows the screen put
        // it back after the refusal.
        AppServer.waitFor(sleep::isChecked);
        assertEquals("数据源切换失败", ShadowToast.getTextOfLatestToast());
    }

    /** Binds an M6 watch for the user and opens its detail from the "my devices" list. */
    private static MyDeviceDetailActivity openBoundWatch(String user, String mac) throws Exception {
        // Each test starts the server here, before the preference write and the bindings that need
        // it.
        AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.putString(app, "userId", user);
        DeviceTestAccess.registerAndBind(user, "M6", mac);
        // deviceType "1,2" gives the binding two data sources; deviceId 108 is the id the refused
        // test deletes later.
        AppServer.post(API + "bindNewDevice", AppServer.form("userId", user, "deviceId", "108", "deviceSn", "M6",
                "deviceNo", mac, "deviceTitle", "M6 手表", "deviceImg", "", "deviceType", "1,2", "description", "手表"));

        MyDeviceActivity mine = Robolectric.setupActivity(MyDeviceActivity.class);
        final ListView list = mine.findViewById(R.id.myDevice_list);
        // Two rows are expected: the watch bound above and the phone, with the watch at position
        // 0.
        AppServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2); // the watch and the phone
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The item click only records the start, so the detail activity is built from that intent
        // here.
        Intent open = shadowOf(mine).getNextStartedActivity();
        return Robolectric.buildActivity(MyDeviceDetailActivity.class, open).setup().get();
    }

    /**
     * Wraps bindings() for waitFor lambdas, which cannot throw checked exceptions; a failure is
     * rethrown as AssertionError so the test fails.
     */
    private static boolean bindingsHold(String part) {
        try {
            return bindings().contains(part);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
