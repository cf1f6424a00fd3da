/*
 * Runs a blood-pressure monitor end to end through the SDK's base GATT path under Robolectric.
 * PressureMonitor is registered for type 951, and a scan is fed two devices; the result lists the
 * BP37-A device. fetchBLEConnect then opens a GATT on that device. The test builds the service,
 * characteristic and descriptor the monitor enables, simulates the connection and pushes one
 * notification. It then checks the bean given to the listener and the record stored under the
 * device name and MAC.
 */
package cn.jalvovio.core.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.BleManager;
import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.device.DeviceInfo;
import cn.jalvovio.lib.MiaoHealth;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoScanBleListener;
import cn.jalvovio.lib.model.DataBean;
import cn.jalvovio.core.lib.model.BloodPressureBeanImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** Scan and connect through the base GATT path to a device class registered by type; its reading is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class BleScanConnectTest {
    /**
     * SERVICE and CHAR are 16-bit UUIDs written out in full with the Bluetooth base UUID. The test
     * builds its GATT service from the same strings, so they match what onServicesDiscovered
     * enables.
     */
    static final String SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    static final String CHAR = "0000fff1-0000-1000-8000-00805f9b34fb";
    static final String MAC = "AA:BB:CC:DD:EE:51";

    /** A blood-pressure monitor notifying systolic, diastolic and pulse as three bytes. */
    public static class PressureMonitor extends DeviceInfo {
        public PressureMonitor(Context context, MMBluetooth bluetooth) {
            super(context, bluetooth);
            // The name given here, BP37, is also the one passed to scanBLEDevice and
            // fetchBLEConnect below.
            setDeviceName("BP37");
        }

        @Override
        public void onServicesDiscovered(IDeviceCallback callback) {
            // Only the notification on SERVICE/CHAR is enabled. Every other override is empty, so
            // readings arrive only through notifications.
            enableNotificationOfCharacteristic(callback, SERVICE, CHAR);
        }

        @Override
        public String parse(int uuidType, String value) {
            // value holds space-separated hex bytes, read in order as systolic, diastolic and
            // pulse. For example, 80 52 47 parses to 128, 82 and 71. Fewer than three tokens
            // throws ArrayIndexOutOfBoundsException.
            String[] b = value.split(" ");
            return "{\"deviceType\":3,\"gaoya\":" + Integer.parseInt(b[0], 16) + ",\"diya\":" + Integer.parseInt(b[1], 16)
                    + ",\"xinlv\":" + Integer.parseInt(b[2], 16) + "}";
        }

        @Override
        public void enableNotificationOfCharacteristic(IDeviceCallback callback) {
        }

        @Override
        public void enableNotificationOfDescriptor(IDeviceCallback callback) {
        }

        @Override
        public void readDataFromCharacteristic(IDeviceCallback callback) {
        }

        @Override
        public void readDataFromDescriptor(IDeviceCallback callback) {
        }

        @Override
        public void writeDataToCharacteristic(IDeviceCallback callback, byte[] data) {
        }

        @Override
        public void writeDataToDescriptor(IDeviceCallback callback, byte[] data) {
        }
    }

    @Test
    public void scanConnectMeasureUploadAndReadBack() throws Exception {
        MiaoHealth health = SdkTestSupport.start();
        SdkTestSupport.register("ble-user");
        // The type number registered here is the string passed as the first argument to
        // scanBLEDevice and fetchBLEConnect below.
        BleManager.register(951, PressureMonitor.class);
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);

        final List<ArrayList<HashMap<String, String>>> scans = new ArrayList<>();
        health.scanBLEDevice("951", "BP37", 10000, new MiaoScanBleListener() {
            @Override
            public void onScanbleResponse(ArrayList<HashMap<String, String>> devices) {
                scans.add(devices);
            }
        });
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:52");
        shadowOf(other).setName("OTHER");
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("BP37-A");
        // OTHER is fed before the matching device; the single result still lists BP37-A first.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(other, -60, new byte[0]);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
        SdkTestSupport.await(() -> scans.size() == 1);
        assertEquals("BP37-A", scans.get(0).get(0).get("name"));
        assertEquals(MAC, scans.get(0).get(0).get("mac"));

        final List<Object> events = new ArrayList<>();
        health.fetchBLEConnect("951", "BP37", MAC, new HashMap(), new MiaoConnectBleListener() {
            @Override
            public void onBleStatusChange(int status, String msg) {
                events.add(status);
            }

            @Override
            public <T extends DataBean> void onBleDataResponse(DataTypeEnum type, T bean) {
                events.add(bean);
            }

            @Override
            public void onBleDataErr() {
                events.add("err");
            }

            @Override
            public void onBleDeviceMsg(int code, String msg) {
            }
        });
        // fetchBLEConnect has opened a GATT on the device by this point; the first one recorded
        // belongs to this connection.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(CHAR),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // The characteristic carries the client configuration descriptor, because enabling a
        // notification writes to it.
        ch.addDescriptor(new BluetoothGattDescriptor(MMBluetooth.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(ch);
        shadowOf(gatt).addDiscoverableService(service);
        // Once the connection is reported, the SDK goes on to the service added above. The wait
        // expects two events before any reading is sent.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        SdkTestSupport.await(() -> events.size() == 2);
        // checkDeviceConnect reports 1 for the connected type.
        assertEquals(1, health.checkDeviceConnect("951"));

        // (byte) 128 is stored as -128. The assertion below still expects 128, so the bytes must
        // reach parse as unsigned hex.
        ch.setValue(new byte[]{(byte) 128, 82, 71});
        // The notification is delivered by calling the GATT callback directly.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
        SdkTestSupport.await(() -> events.size() == 3);
        assertEquals(128, ((BloodPressureBeanImpl) events.get(2)).getHigh_press());

        // Storing the record is separate from the listener call, so the query is polled until the
        // record exists.
        SdkTestSupport.await(() -> SdkTestSupport.query("BP37", MAC, DataTypeEnum.DATA_BLOOD_PRESSURE).size() == 1);
        BloodPressureBeanImpl stored = (BloodPressureBeanImpl) SdkTestSupport.query("BP37", MAC, DataTypeEnum.DATA_BLOOD_PRESSURE).get(0);
        assertEquals(82, stored.getLow_press());
        assertEquals(71, stored.getHeart_rate());
        // The data source is the device name followed by a label.
        assertEquals("BP37 血压计", stored.getData_source());
    }
}
