/*
 * Checks that the service sends its GATT writes one at a time. While one write waits for the
 * band's completion, both the next single write and a chunked write are held back, and the chunked
 * write's packs then go out with nothing between them. The band is played by wrapping the shadow
 * GATT callback, so every write is recorded and the first write's completion is delayed.
 */
package com.cysavia.band.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.cysavia.band.FakeBand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The band SDK's GATT service, its one-at-a-time operation queue. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {

	@Test
	public void chunkedWriteWaitsForTheQueueAndKeepsItsPacksTogether() {
		new FakeBand();
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		assertTrue(service.initialize() && service.connect(FakeBand.MAC));
		BluetoothGatt gatt = shadowOf(FakeBand.adapter().getRemoteDevice(FakeBand.MAC)).getBluetoothGatts().get(0);
		BluetoothGattService upgradeService = new BluetoothGattService(BleUuids.UPGRADE_SERVICE, 0);
		// 0x0C combines the write (0x08) and write-without-response (0x04) property bits, while
		// the name characteristic has the write bit only.
		BluetoothGattCharacteristic upgrade = new BluetoothGattCharacteristic(BleUuids.UPGRADE_CHARACTERISTIC, 0x0C, 0);
		BluetoothGattCharacteristic name = new BluetoothGattCharacteristic(BleUuids.DEVICE_NAME_CHARACTERISTIC, 0x08, 0);
		upgradeService.addCharacteristic(upgrade);
		upgradeService.addCharacteristic(name);
		// the band takes each write in turn (its first byte is kept) and answers the first one only later
		final BluetoothGattCallback answer = shadowOf(gatt).getGattCallback();
		final List<Byte> written = new ArrayList<Byte>();
		final List<Runnable> late = new ArrayList<Runnable>();
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				written.add(c.getValue()[0]);
				// Only the first completion is held in late; later ones are forwarded at once, so
				// the queue stalls until late runs.
				if (written.size() == 1) late.add(() -> answer.onCharacteristicWrite(g, c, status));
				else answer.onCharacteristicWrite(g, c, status);
			}
		});
		name.setValue(new byte[] {101});
		service.writeCharacteristic(name);
		name.setValue(new byte[] {102});
		service.writeCharacteristic(name);
		byte[] frame = new byte[45];
		// Each byte equals its index, so the recorded first byte of a pack is its offset in the
		// frame.
		for (int i = 0; i < frame.length; i++) frame[i] = (byte) i;
		service.writeCharacteristicChunked(upgrade, frame); // packs 0-20, 20-40, 40-45
		late.get(0).run();
		// The list shows the order in which writes reached the band: both single writes, then the
		// three packs back to back.
		assertEquals("[101, 102, 0, 20, 40]", written.toString());
	}
}
