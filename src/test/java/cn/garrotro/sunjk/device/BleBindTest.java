/*
 * Walks through DeviceDetailActivity's Bluetooth bind from start to finish. With the adapter
 * enabled and the SDK user registered, goBind starts an LE scan, and the test hands a band to
 * every scan callback and picks it from the dialog list. It then waits for the bound message,
 * presses the middle button and expects BindSuccessActivity with the band's address. Finally it
 * asks the server for the user's bound devices until that address appears, and releaseDispatcher
 * clears the SDK's BLE dispatcher after the test.
 */
package cn.garrotro.sunjk.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.support.PrefUtils;
import cn.jalvovio.core.lib.store.UserTokenStore;

/** The detail scans through the SDK, the user picks the band, it is bound and recorded, and "完成" opens the success screen. */
@RunWith(RobolectricTestRunner.class)
public class BleBindTest {

    /**
     * The band's address, expected both in the success intent and in the server's bound-device
     * list.
     */
    private static final String MAC = "AA:00:00:00:01:04";

    @After
    public void releaseDispatcher() throws Exception {
        DeviceTestAccess.releaseDispatcher();
    }

    @Test
    public void scannedBandIsPickedAndBound() throws Exception {
        AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.putString(app, "userId", "ble-user");
        PrefUtils.putBoolean(app, "loginFlag", true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The shadow adapter is switched on before the screen is built.
        shadowOf(adapter).setEnabled(true);
        BindRetryTest.register("ble-user");
        Intent open = new Intent(app, DeviceDetailActivity.class).putExtra("devcieId", "104").putExtra("link_type", 1)
                .putExtra("device_name", "Filo 3 手环").putExtra("device_sn", "Y2").putExtra("info", "运动").putExtra("info1", "1")
                .putExtra("deviceLogo", "");
        final DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, open).setup().get();

        // The wait below needs both a replaced access token and at least one registered LE scan
        // callback before the band can be delivered.
        final String before = UserTokenStore.getAccessToken();
        detail.findViewById(R.id.goBind).performClick();
        AppServer.waitFor(() -> !before.equals(UserTokenStore.getAccessToken()) && !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        BluetoothDevice band = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(band).setName("Y2 Filo");
        // Every registered callback gets the band with RSSI -50 and an empty scan record, and the
        // dialog list must then hold exactly one entry.
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) {
            cb.onLeScan(band, -50, new byte[0]);
        }
        final ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.bluetooth_listView);
        AppServer.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // performItemClick needs an item view, so the adapter builds the view for position 0 on
        // the spot.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);

        // The bind finishes asynchronously and rewrites the latest dialog's message, so the
        // message is polled, with a null check for the moment before that view exists.
        AppServer.waitFor(() -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
            return message != null && "绑定成功".equals(message.getText().toString());
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_middle).performClick(); // 完成
        Intent success = shadowOf(detail).getNextStartedActivity();
        assertEquals(BindSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(MAC, success.getStringExtra("device_no"));
        // The server's record may lag behind the dialog, so the query is retried. A failed post is
        // rethrown as AssertionError because a BooleanSupplier cannot throw checked exceptions.
        AppServer.waitFor(() -> {
            try {
                return AppServer.post("https://api.example/health-api/device/getAllBindDevice",
                        AppServer.form("userId", "ble-user")).contains(MAC);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
