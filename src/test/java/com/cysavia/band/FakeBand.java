package com.cysavia.band;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.cysavia.band.ble.BleUuids;
import com.cysavia.band.ble.BluetoothLeService;
import com.cysavia.band.manager.BandManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.UUID;

/** Plays an iCT band: its GATT table, and what it sends, fed to the GATT callback of the band service. */
public class FakeBand {
	public static final String MAC = "C4:7C:8D:6A:11:22";
	final Application app = RuntimeEnvironment.getApplication();
	BluetoothGatt gatt;
	BluetoothGattCallback callback;

	public FakeBand() {
		AsyncGattShadow.WRITES.clear();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		adapter().enable();
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLeService.class), service.onBind(null));
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on a phone
		try { // the band SDK keeps the adapter of the first test that started it; this test's is another
			Field f = BandManager.class.getDeclaredField("bluetoothAdapter");
			f.setAccessible(true);
			f.set(BandManager.getInstance(), adapter());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static BluetoothAdapter adapter() {
		return ((BluetoothManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/** The band's advert reaches the scan: name, service 0x2311, serial 100023456 in the maker data. */
	public void advertise() {
		byte[] advert = { 4, 0x09, 'i', 'C', 'T', 3, 0x03, 0x11, 0x23, 5, (byte) 0xFF, 0x05, (byte) 0xF6, 0x3C,
				(byte) 0xA0, 0, 0, 0 };
		shadowOf(adapter()).getSingleLeScanCallback().onLeScan(adapter().getRemoteDevice(MAC), -58, advert);
	}

	/** The band accepts the connection the service opened and shows its services. */
	public void acceptConnection() {
		idle();
		BluetoothDevice device = adapter().getRemoteDevice(MAC);
		gatt = shadowOf(device).getBluetoothGatts().get(0);
		callback = shadowOf(gatt).getGattCallback();
		service(BleUuids.DEVICE_INFO_SERVICE, BleUuids.DEVICE_INFO_CHARACTERISTIC, BleUuids.BATTERY_CHARACTERISTIC,
				BleUuids.DEVICE_NAME_CHARACTERISTIC, BleUuids.TIME_SYNC_CHARACTERISTIC);
		service(BleUuids.PASSWORD_SERVICE, BleUuids.PASSWORD_CHARACTERISTIC, BleUuids.AUTH_STATE_CHARACTERISTIC);
		service(BleUuids.MEASURE_SERVICE, BleUuids.MEASURE_CONFIG_CHARACTERISTIC, BleUuids.MEASURE_DATA_CHARACTERISTIC);
		service(BleUuids.SYNC_SERVICE, BleUuids.SYNC_DATA_CHARACTERISTIC, BleUuids.SYNC_CONTROL_CHARACTERISTIC,
				BleUuids.SYNC_STAGE_CHARACTERISTIC);
		service(BleUuids.THRESHOLD_SERVICE, BleUuids.THRESHOLD_CHARACTERISTIC, BleUuids.PLAN_CHARACTERISTIC);
		service(BleUuids.MODE_SERVICE, BleUuids.MODE_CHARACTERISTIC);
		service(BleUuids.UPGRADE_SERVICE, BleUuids.UPGRADE_CHARACTERISTIC);
		shadowOf(gatt).notifyConnection(MAC);
		idle();
	}

	private void service(UUID uuid, UUID... characteristics) {
		BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (UUID c : characteristics) {
			BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(c,
					BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
							| BluetoothGattCharacteristic.PROPERTY_NOTIFY,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
			ch.setValue(new byte[0]);
			ch.addDescriptor(new BluetoothGattDescriptor(BleUuids.CLIENT_CHARACTERISTIC_CONFIG,
					BluetoothGattDescriptor.PERMISSION_WRITE));
			s.addCharacteristic(ch);
		}
		shadowOf(gatt).addDiscoverableService(s);
	}

	public BluetoothGattCharacteristic characteristic(UUID service, UUID characteristic) {
		return gatt.getService(service).getCharacteristic(characteristic);
	}

	/** The band notifies the value on the characteristic. */
	public void send(UUID service, UUID characteristic, byte[] value) {
		BluetoothGattCharacteristic ch = characteristic(service, characteristic);
		ch.setValue(value);
		callback.onCharacteristicChanged(gatt, ch);
		idle();
	}

	/** All bytes the app wrote to the characteristic since the last call, in order. */
	public static byte[] written(UUID characteristic) {
		java.io.ByteArrayOutputStream out = AsyncGattShadow.WRITES.remove(characteristic);
		return out == null ? new byte[0] : out.toByteArray();
	}

	/** A measurement as the band notifies it: length, time, type, flag, ASCII value, '#'. */
	public static byte[] measure(int type, String value) {
		byte[] text = value.getBytes();
		byte[] out = new byte[2 + 9 + text.length + 1];
		int larr = out.length - 1;
		out[0] = (byte) (larr >> 8);
		out[1] = (byte) larr;
		byte[] time = { 20, 26, 12, 17, 0, 10, 0 };
		System.arraycopy(time, 0, out, 2, 7);
		out[9] = (byte) type;
		System.arraycopy(text, 0, out, 11, text.length);
		out[out.length - 1] = '#';
		return out;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
