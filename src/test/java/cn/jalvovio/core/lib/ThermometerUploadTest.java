package cn.jalvovio.core.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import cn.jalvovio.core.lib.model.TemperatureBeanImpl;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoQueryApiDataListener;
import cn.jalvovio.lib.model.DataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** fetchBLEConnect from a health screen reaches the LeYu thermometer (106); its reading is shown and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ThermometerUploadTest {
    static final String MAC = "A4:C1:38:00:00:58";
    static final UUID SVC = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
    static final UUID CHR = UUID.fromString("0000FFF1-0000-1000-8000-00805f9b34fb");

    @Test
    public void temperatureIsShownAndUploaded() throws Exception {
        SdkTestSupport.start();
        SdkTestSupport.register("thermometer-user");
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        final List<DataBean> shown = new ArrayList<>();
        HashMap<String, Object> user = new HashMap<>();
        user.put("sex", 1);
        user.put("height", 170);
        MiaoApplication.getMiaoHealthManager().fetchBLEConnect("106", MAC, MAC, user, new MiaoConnectBleListener() {
            public void onBleStatusChange(int status, String msg) {
            }

            public <T extends DataBean> void onBleDataResponse(DataTypeEnum type, T bean) {
                shown.add(bean);
            }

            public void onBleDataErr() {
            }

            public void onBleDeviceMsg(int code, String msg) {
            }
        });
        SdkTestSupport.await(() -> !shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().isEmpty());

        // the thermometer: connects, offers FFF0/FFF1, notifies 36.9 C
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(SVC, 0);
        BluetoothGattCharacteristic chr = new BluetoothGattCharacteristic(CHR, 0x3A, 0);
        service.addCharacteristic(chr);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_CONNECTED);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        chr.setValue(new byte[]{0x01, 0x0E, 0x6A});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, chr);
        SdkTestSupport.await(() -> !shown.isEmpty());
        assertEquals(36.9f, ((TemperatureBeanImpl) shown.get(0)).getTemperature(), 0.001f);

        final List<DataBean> stored = new ArrayList<>();
        MiaoApplication.getMiaoHealthManager().fetchApiDeviceData(MAC, MAC, 0, System.currentTimeMillis() + 60000,
                DataTypeEnum.DATA_TEMPERATURE, new MiaoQueryApiDataListener() {
                    public <T extends DataBean> void onApiDataResponse(DataTypeEnum type, ArrayList<T> beans) {
                        stored.addAll(beans);
                    }

                    public void onError(int code, String msg) {
                        throw new AssertionError(code + " " + msg);
                    }
                });
        SdkTestSupport.await(() -> !stored.isEmpty());
        assertEquals(36.9f, ((TemperatureBeanImpl) stored.get(0)).getTemperature(), 0.001f);
    }
}
