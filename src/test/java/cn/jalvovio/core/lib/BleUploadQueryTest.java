/*
 * Pushes one JSON reading of each device type through the SDK's BLE data path and checks how each
 * is uploaded and read back. VendorBand models a device that connects through its own SDK. Its
 * connectDevice reports success and service discovery at once and keeps the callbacks in static
 * fields. The tests then feed JSON straight into onParseCallback. connectVendorBand sets this up
 * under type 952 and counts the readings that reach the listener. Each test uses its own MAC, so
 * its queries see only its own records.
 */
package cn.jalvovio.core.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import cn.jalvovio.core.lib.bluetooth.BleManager;
import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.device.DeviceInfo;
import cn.jalvovio.core.lib.model.AllDeviceDataBeanImpl;
import cn.jalvovio.core.lib.model.BloodPressureBeanImpl;
import cn.jalvovio.core.lib.model.SPO2BeanImpl;
import cn.jalvovio.lib.MiaoHealth;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.model.DataBean;

import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A reading of each type through the BLE data path is uploaded, then read back per type and with DATA_ALL. */
@RunWith(RobolectricTestRunner.class)
public class BleUploadQueryTest {
    /**
     * Set when the SDK calls onServicesDiscovered; the tests feed payloads through it.
     */
    public static IDeviceCallback deviceCallback;
    /**
     * Kept from connectDevice so the test can report the disconnect.
     */
    static MMBleGattCallback gattCallback;

    /** A device whose own SDK connects (like the vendor-SDK adapters) and hands its readings over as JSON. */
    public static class VendorBand extends DeviceInfo {
        public VendorBand(Context context, MMBluetooth bluetooth) {
            super(context, bluetooth);
        }

        @Override
        public void connectDevice(MMBleGattCallback callback, IScanCallback scanCallback) {
            gattCallback = callback;
            // No GATT exists, so null is passed. The wait in connectVendorBand shows that these
            // reports lead the SDK to call onServicesDiscovered below.
            callback.onConnectSuccess(null, 2);
            callback.onServicesDiscovered(null, 3);
        }

        @Override
        public void onServicesDiscovered(IDeviceCallback callback) {
            deviceCallback = callback;
        }

        @Override
        public String parse(int uuidType, String value) {
            return "{}";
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
    public void eachTypeIsUploadedAndReadBack() throws Exception {
        int[] readings = connectVendorBand("AA:BB:CC:DD:EE:61");
        String[] payloads = {
                "{\"deviceType\":1,\"step\":4200,\"calorie\":150.5,\"dist\":3.1}",
                "{\"deviceType\":2,\"deepSleep\":120,\"lightSleep\":240,\"effectDuration\":350,\"duration\":400}",
                "{\"deviceType\":3,\"gaoya\":128,\"diya\":82,\"xinlv\":71}",
                "{\"deviceType\":4,\"glucoseValue\":5.6}",
                "{\"deviceType\":5,\"temperature\":36.8}",
                "{\"deviceType\":7,\"operationType\":2,\"weight\":62.456,\"bmi\":21.5,\"bodyFat\":1,\"inFat\":18.2,\"water\":55,\"muscle\":40,\"bmr\":1500,\"bone\":2.6}",
                "{\"deviceType\":8,\"HeartRate\":66}",
                "{\"deviceType\":9,\"spO2\":97,\"heartRate\":70}",
                "{\"deviceType\":9,\"spO2\":95,\"heartRate\":74}",
        };
        for (String payload : payloads) {
            // Idling after each payload runs whatever the SDK posted for it before the next
            // payload is fed.
            deviceCallback.onParseCallback(0, payload, true);
            shadowOf(Looper.getMainLooper()).idle();
        }
        gattCallback.onDisConnected(null, 0);                            // SpO2 average is sent on disconnect
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the heart batch goes after 60 s
        assertEquals(10, readings[0]);

        // Waiting on the heart query first holds the reads until the delayed heart batch has been
        // stored.
        SdkTestSupport.await(() -> SdkTestSupport.query("B3", "AA:BB:CC:DD:EE:61", DataTypeEnum.DATA_HEART).size() == 1);
        BloodPressureBeanImpl pressure = (BloodPressureBeanImpl) SdkTestSupport.query("B3", "AA:BB:CC:DD:EE:61", DataTypeEnum.DATA_BLOOD_PRESSURE).get(0);
        assertEquals(128, pressure.getHigh_press());
        SPO2BeanImpl spo2 = (SPO2BeanImpl) SdkTestSupport.query("B3", "AA:BB:CC:DD:EE:61", DataTypeEnum.DATA_SPO2).get(0);
        // The two SpO2 readings, 97 and 95, average to 96: (97 + 95) / 2.
        assertEquals(96, spo2.getBlood_oxygen());
        for (DataTypeEnum type : new DataTypeEnum[]{DataTypeEnum.DATA_SPORT, DataTypeEnum.DATA_SLEEP,
                DataTypeEnum.DATA_BLOOD_GLUCOSE, DataTypeEnum.DATA_TEMPERATURE, DataTypeEnum.DATA_SLIMMING}) {
            // The type name is the failure message, so a missing type is named in the failure.
            assertEquals(type.name(), 1, SdkTestSupport.query("B3", "AA:BB:CC:DD:EE:61", type).size());
        }

        AllDeviceDataBeanImpl all = (AllDeviceDataBeanImpl) SdkTestSupport.query("B3", "AA:BB:CC:DD:EE:61", DataTypeEnum.DATA_ALL).get(0);
        assertEquals(1, all.getSport().size());
        assertEquals(1, all.getSleep().size());
        assertEquals(1, all.getBlood_press().size());
        assertEquals(1, all.getBlood_glucose().size());
        assertEquals(1, all.getTemperature().size());
        assertEquals(1, all.getSlimming().size());
        assertEquals(1, all.getSpo2().size());
        assertEquals(3, all.getHeart().size());                          // heart, plus those of pressure and SpO2
        // 62.456 comes back as 62.46, so the weight is stored rounded to two decimals.
        assertEquals(62.46, all.getSlimming().get(0).getWeight(), 0.001);
        assertEquals("B3", all.getBlood_press().get(0).getDevice_sn());  // sn and no each in their own field
        assertEquals("AA:BB:CC:DD:EE:61", all.getBlood_press().get(0).getDevice_no());
    }

    @Test
    public void scaleReadingUnderCommaDecimalLocaleIsUploaded() throws Exception {
        int[] readings = connectVendorBand("AA:BB:CC:DD:EE:62");
        Locale locale = Locale.getDefault();
        try {
            // Locale.GERMANY writes decimals with a comma, and the reading must still reach the
            // listener. The finally block restores the default so that later tests are unaffected.
            Locale.setDefault(Locale.GERMANY);
            deviceCallback.onParseCallback(0, "{\"deviceType\":7,\"operationType\":2,\"weight\":70.456}", true);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(1, readings[0]);
    }

    /** Connects the vendor band under type 952 through the SDK; the array counts the readings that reach the listener. */
    private static int[] connectVendorBand(String mac) throws Exception {
        // Cleared so the wait below passes only after this connection's onServicesDiscovered has
        // run.
        deviceCallback = null;
        MiaoHealth health = SdkTestSupport.start();
        SdkTestSupport.register("upload-user");
        BleManager.register(952, VendorBand.class);
        shadowOf(((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter()).setEnabled(true);
        final int[] readings = new int[1];
        // B3 as the name and mac as the number are what the queries use, and what device_sn and
        // device_no hold.
        health.fetchBLEConnect("952", "B3", mac, new HashMap(), new MiaoConnectBleListener() {
            @Override
            public void onBleStatusChange(int status, String msg) {
            }

            @Override
            public <T extends DataBean> void onBleDataResponse(DataTypeEnum type, T bean) {
                readings[0]++;
            }

            @Override
            public void onBleDataErr() {
                throw new AssertionError("data error");
            }

            @Override
            public void onBleDeviceMsg(int code, String msg) {
            }
        });
        // Polls until VendorBand has captured the callback that the payloads are fed through.
        SdkTestSupport.await(() -> deviceCallback != null);
        return readings;
    }
}
