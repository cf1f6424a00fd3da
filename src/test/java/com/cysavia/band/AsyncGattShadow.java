package com.cysavia.band;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A GATT link whose answers come later, as a real one's do (Robolectric's answers come inside the call),
 * and which remembers what was written to each characteristic.
 */
@Implements(BluetoothGatt.class)
public class AsyncGattShadow extends ShadowBluetoothGatt {
	static final Map<UUID, java.io.ByteArrayOutputStream> WRITES = new LinkedHashMap<UUID, java.io.ByteArrayOutputStream>();

	private static void later(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	@Implementation
	@Override
	protected boolean discoverServices() {
		later(() -> super.discoverServices());
		return true;
	}

	@Implementation
	@Override
	protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		WRITES.computeIfAbsent(characteristic.getUuid(), k -> new java.io.ByteArrayOutputStream())
				.write(characteristic.getValue(), 0, characteristic.getValue().length);
		later(() -> super.writeCharacteristic(characteristic));
		return true;
	}

	@Implementation
	@Override
	protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
		later(() -> super.writeDescriptor(descriptor));
		return true;
	}

	@Implementation
	@Override
	protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		later(() -> super.readCharacteristic(characteristic));
		return true;
	}
}
