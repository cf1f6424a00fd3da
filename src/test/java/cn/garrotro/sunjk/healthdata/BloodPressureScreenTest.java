/*
 * Runs the blood-pressure page over a simulated Bluetooth adapter. A BP37 is registered and bound,
 * the page is opened with link_type 1, and getApiData makes BleManager hold a device info object,
 * read here by reflection. The test drives that monitor's callbacks, measurement prepared and then
 * a 128/82/70 result, and waits for the page URL to carry the reading; after the SDK uploads it,
 * getApiDataByDevice must return a history array with the low pressure. releaseDispatcher runs
 * after the test.
 */
package cn.garrotro.sunjk.healthdata;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renrifen.sdk.core.device.ConnectStatus;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garrotro.sunjk.device.DeviceTestAccess;
import cn.jalvovio.core.lib.bluetooth.BleManager;
import cn.jalvovio.core.lib.bluetooth.device.BP37SdkInfo;
import cn.jalvovio.lib.enums.DataTypeEnum;

/** The blood-pressure page starts a Bluetooth measurement whose reading reaches it, then gets the history through the SDK. */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureScreenTest {

    /**
     * One device number serves the SDK binding, the page extras and the history query, so all
     * three refer to the same device.
     */
    private static final String SN = "BP37-APP-0001";

    /**
     * Last URL loaded into the page's web view, or "" before any load, so the contains checks
     * never meet null.
     */
    private static String page(BloodPressureActivity activity) {
        String url = shadowOf(activity.pageView).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    @Test
    public void measurementReachesThePageAndTheHistory() throws Exception {
        DeviceTestAccess.startServer();
        DeviceTestAccess.registerAndBind("bp-user", "BP37", SN);
        Context app = RuntimeEnvironment.getApplication();
        // Turns the shadow Bluetooth adapter on before the page opens.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        Intent open = new Intent(app, BloodPressureActivity.class).putExtra("tag", "1").putExtra("device_id", "101")
                .putExtra("device_sn", "BP37").putExtra("device_no", SN).putExtra("device_name", "BP37 血压计").putExtra("link_type", 1);
        final BloodPressureActivity activity = Robolectric.buildActivity(BloodPressureActivity.class, open).setup().get();

        activity.getApiData("apiData"); // as bloodPressurePage does
        // BleManager's device info is filled only after the request above, so the test polls until
        // it is non-null.
        DeviceTestAccess.waitFor(() -> deviceInfo() != null);
        BP37SdkInfo monitor = (BP37SdkInfo) deviceInfo();
        monitor.onConnectStatusChanged(ConnectStatus.STATUS_MEASURE_PREPARED, SN);
        // Runs the main-looper tasks queued by the status change before the result is sent.
        shadowOf(Looper.getMainLooper()).idle(); // the SDK's connection callbacks
        monitor.onResultDataChanged(128, 82, 70);
        // The reading is embedded as a string in a JavaScript call, so its quotes arrive escaped:
        // the source text "high_press\\\":128" matches high_press\":128 in the URL.
        DeviceTestAccess.waitFor(() -> page(activity).contains("high_press\\\":128"));
        // The live answer is a single object, getAPIData("{, unlike the array the history returns.
        assertTrue(page(activity).contains("getAPIData(\"{"));

        DeviceTestAccess.waitForUpload("BP37", SN, DataTypeEnum.DATA_BLOOD_PRESSURE); // the SDK uploads the reading
        // deviceLinkType "2" with the same id, sn and number asks for that device's stored
        // readings.
        activity.getApiDataByDevice("{\"deviceLinkType\":\"2\",\"deviceId\":\"101\",\"deviceSn\":\"BP37\",\"deviceNo\":\"" + SN + "\"}");
        DeviceTestAccess.waitFor(() -> page(activity).contains("getAPIData(\"[{") && page(activity).contains("low_press\\\":82"));
    }

    @After
    public void releaseDispatcher() throws Exception {
        DeviceTestAccess.releaseDispatcher();
    }

    /**
     * Reads BleManager's private deviceInfo field by reflection; it is null until the page's
     * request sets a device.
     */
    private static Object deviceInfo() {
        try {
            Field f = BleManager.class.getDeclaredField("deviceInfo");
            f.setAccessible(true);
            return f.get(BleManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
