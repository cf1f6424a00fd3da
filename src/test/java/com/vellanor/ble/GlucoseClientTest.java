/*
 * Drives the SDK's BleManager singleton end to end on the main looper: init for type 114, a scan
 * that sees BDE_WEIXIN_TTM, a connect, then two indicated request frames. The test plays the meter
 * by giving the shadow GATT a fee7 service with a write and an indicate characteristic and calling
 * the GATT callback itself. It idles the looper after each step so the SDK's posted work runs.
 * Every observer message is flattened into events, and the last assertion pins that whole
 * sequence; the SDK's reply to the init request is checked from the last written bytes.
 */
package com.vellanor.ble;

import static org.junit.Assert.assertEquals;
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
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Looper;

import cn.jalvovio.core.lib.bluetooth.BleManager;

import com.ble.core.util.HexConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/** The glucose meter (device type 114) as the health SDK drives it; the test plays the meter: its advert, its GATT
 * table and the AirSync frames it indicates. */
@RunWith(RobolectricTestRunner.class)
public class GlucoseClientTest {
	private static final String MAC = "D0:B5:C2:11:22:33";
	/**
	 * One entry per observer message: its what value, a space, then a detail.
	 */
	private final List<String> events = new ArrayList<String>();

	@Test
	public void scansConnectsCompletesHandshakeAndReportsReading() {
		Application app = RuntimeEnvironment.getApplication();
		// Grants the newer Bluetooth runtime permissions before the SDK scans or connects.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		adapter.enable();
		BleManager ble = BleManager.getInstance();
		ble.addObserver((o, arg) -> {
			HashMap<?, ?> msg = (HashMap<?, ?>) arg;
			// The detail is dataValue if present, else code, else the key set of the result map,
			// else empty, so a message carrying only what prints as "1 ".
			Object detail = msg.containsKey("dataValue") ? msg.get("dataValue")
					: msg.containsKey("code") ? msg.get("code") : msg.containsKey("result") ? ((HashMap<?, ?>) msg.get("result")).keySet() : "";
			events.add(msg.get("what") + " " + detail);
		});
		assertEquals(2, ble.initBleManager(app, 114));

		BluetoothDevice meter = adapter.getRemoteDevice(MAC);
		shadowOf(meter).setName("BDE_WEIXIN_TTM");
		ble.scanBluetooth(10000);
		for (ScanCallback cb : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
			cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(meter, null, -60, 0));
		}
		// Runs the main-looper tasks due within 10 s, which spans the 10000 ms scan duration
		// passed above.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

		ble.connectDevice(MAC);
		// Uses the first GATT the SDK opened on the shadow device; its services are added before
		// the connection is reported so discovery finds them.
		BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(0);
		BluetoothGattService service = new BluetoothGattService(uuid("fee7"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(uuid("fec7"),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic indicate = new BluetoothGattCharacteristic(uuid("fec8"),
				BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
		// The standard client configuration descriptor, which is written to switch indications on.
		indicate.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(write);
		service.addCharacteristic(indicate);
		shadowOf(gatt).addDiscoverableService(service);
		BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
		callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		// Lets the SDK discover services and enable indications before the meter sends anything.
		shadowOf(Looper.getMainLooper()).idle();

		// init request (cmd 0x2713, seq 2) in two padded 20-byte indications
		indicate(callback, gatt, indicate, "fe010018271300020a001a0c00112233445566778899aabb");
		// The SDK answers the init request with this frame on the write characteristic.
		assertEquals("fe0100104e2300020a02080010001800", HexConverter.encodeHex(shadowOf(gatt).getLatestWrittenBytes()));
		// Advances the main looper 2 s so delayed tasks from the handshake run before the next
		// frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// data request (cmd 0x2712, seq 3) with the reading "DDCSZY056"
		indicate(callback, gatt, indicate, "fe01001727120003" + "0a001209444443535a59303536" + "1801");

		// The order is fixed: the scan hit as name:MAC, then the intermediate messages, then the
		// reading DDCSZY056 reported as glucoseValue 5.6.
		assertEquals("[4 [BDE_WEIXIN_TTM:" + MAC + "], 1 , 5 , 2 , 9 6001, 9 6002, "
				+ "6 {\"deviceType\":4,\"glucoseValue\":\"5.6\"}]", events.toString());
	}

	private static UUID uuid(String shortId) {
		// Expands a 16-bit id with the Bluetooth base UUID, so fee7 becomes
		// 0000fee7-0000-1000-8000-00805f9b34fb.
		return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
	}

	/** The meter indicates the frame in 20-byte pieces, the last one padded with zeros. */
	private static void indicate(BluetoothGattCallback callback, BluetoothGatt gatt, BluetoothGattCharacteristic ch,
			String hex) {
		byte[] frame = com.vellanor.ble.client.message.ProtocolMessage.fromHex(hex);
		// A 24-byte frame goes out as one 20-byte piece, then a piece of 4 bytes plus 16 zeros.
		// The looper is idled after each piece, so the SDK handles the pieces one at a time.
		for (int i = 0; i < frame.length; i += 20) {
			byte[] piece = new byte[20];
			System.arraycopy(frame, i, piece, 0, Math.min(20, frame.length - i));
			callback.onCharacteristicChanged(gatt, ch, piece);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
