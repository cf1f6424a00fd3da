/*
 * Shared helper that drives BleManager the way the page does and records every message it sends to
 * observers. The constructor enables the shadow adapter, clears the singleton's deviceInfo and
 * earlier observers, and registers its own observer, so messages holds exactly this test's
 * traffic. connect runs initBleManager, setUserData and connectDevice in that order. gatt, service
 * and notify let a test act as the peripheral on the GATT the SDK opened. of and readings filter
 * the recorded messages by what and by the JSON deviceType. All SDK callbacks land on
 * Robolectric's main looper, which is why most helpers idle it before returning.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import cn.jalvovio.core.lib.bluetooth.BleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Observer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** Drives the health SDK's BleManager as fetchBLEConnect does, and collects what it tells its observers. */
class DevicePlay {
    final Context context = RuntimeEnvironment.getApplication();
    final BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    final BleManager manager = BleManager.getInstance();
    /**
     * Every observer argument in arrival order; of and readings only read it.
     */
    final List<HashMap<String, Object>> messages = new ArrayList<>();
    /**
     * The cast assumes BleManager notifies with a HashMap; any other argument type fails here.
     */
    private final Observer observer = (o, arg) -> messages.add((HashMap<String, Object>) arg);

    DevicePlay() {
        // Turns the shadow adapter on so the SDK sees Bluetooth as enabled.
        shadowOf(adapter).setEnabled(true);
        try {
            // each test has a fresh application: the SDK singleton must not keep the last test's device
            java.lang.reflect.Field device = BleManager.class.getDeclaredField("deviceInfo");
            device.setAccessible(true);
            device.set(manager, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // BleManager is a singleton, so observers added by earlier tests would otherwise stay
        // registered alongside this one.
        manager.deleteObservers();
        manager.addObserver(observer);
    }

    /** initBleManager(type), user data, connectDevice(deviceNo): returns initBleManager's answer. */
    int connect(int deviceType, String deviceNo) {
        int kind = manager.initBleManager(context, deviceType);
        // Runs the work posted by initBleManager before the clear below, so that its messages are
        // the ones dropped.
        idle();
        // Tests then see only what setUserData and connectDevice produce.
        messages.clear();
        // LakalaMeSdkInfoTest's calorie check passes these same body values to getCalorie.
        manager.setUserData(1, 175, "1990-3-7", 34, 70);
        manager.connectDevice(deviceNo);
        idle();
        return kind;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static BluetoothDevice device(String mac, String name) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(d).setName(name);
        return d;
    }

    /** The GATT the SDK opened to mac, with the device's services, answering as connected. */
    BluetoothGatt gatt(String mac, BluetoothGattService... services) {
        // Takes the first GATT the SDK opened to mac; this throws if the SDK opened none.
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts().get(0);
        for (BluetoothGattService s : services) shadowOf(gatt).addDiscoverableService(s);
        // Status 0 is GATT_SUCCESS; reporting the connected state lets the SDK go on to service
        // discovery, which then finds the services added above.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_CONNECTED);
        idle();
        return gatt;
    }

    static BluetoothGattService service(String uuid, String... characteristics) {
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(uuid), 0);
        for (String c : characteristics) {
            // 0x3A sets the read, write, notify and indicate property bits (0x02 + 0x08 + 0x10 +
            // 0x20); permissions are 0.
            s.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(c), 0x3A, 0));
        }
        return s;
    }

    /** The device notifies value on characteristic chr. */
    static void notify(BluetoothGatt gatt, String svc, String chr, byte... value) {
        BluetoothGattCharacteristic c = gatt.getService(UUID.fromString(svc)).getCharacteristic(UUID.fromString(chr));
        // The value is set first because the callback reads it from the characteristic.
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        idle();
    }

    /** Messages of kind what (1 connected, 2 services, 3 failure, 4 scan list, 6 data, 8 scan id). */
    List<HashMap<String, Object>> of(int what) {
        // Idles first so that messages posted but not yet delivered are counted.
        idle();
        List<HashMap<String, Object>> out = new ArrayList<>();
        for (HashMap<String, Object> m : messages) {
            // A message without a what entry would fail this unboxing.
            if (((Integer) m.get("what")) == what) out.add(m);
        }
        return out;
    }

    /** The data readings (what 6) of one deviceType, waiting up to ms for them. */
    List<JSONObject> readings(int deviceType, long ms) throws Exception {
        // Each pass rebuilds the list from the what-6 messages and returns as soon as one matches
        // or the deadline has passed. A deadline of 0 therefore gives one or two passes.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            List<JSONObject> out = new ArrayList<>();
            for (HashMap<String, Object> m : of(6)) {
                JSONObject j = new JSONObject((String) m.get("dataValue"));
                // optInt yields 0 when deviceType is missing, so such messages match no positive
                // type.
                if (j.optInt("deviceType") == deviceType) out.add(j);
            }
            if (!out.isEmpty() || System.currentTimeMillis() > end) return out;
            Thread.sleep(20);
        }
    }
}
