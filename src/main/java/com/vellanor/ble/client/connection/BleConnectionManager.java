/*
 * Keeps one BLE link for callers: timed scans, connecting by MAC with a timeout, queued writes
 * sent packet by packet, and indications buffered until asked for. Each GATT callback re-posts its
 * work to the main looper, where it acts only if it still belongs to the current gatt and
 * listener. A write job holds the write slot until its last packet is acknowledged, while later
 * jobs wait in the queue. closeGatt is the one reset and fails every pending write. init must run
 * before scan or connect, since the adapter comes from the stored context.
 */
package com.vellanor.ble.client.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ble.core.connect.ConnectCallback;
import com.ble.core.exception.BleOperationException;
import com.ble.core.gatt.CharacteristicCallback;
import com.ble.core.scan.DeviceNameScanCallback;
import com.google.protobuf.ByteString;
import com.vellanor.ble.client.message.MessageCodec;
import com.vellanor.ble.client.message.ProtocolMessage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.UUID;

/**
 * GATT link to the glucose meter: scan by name, connect by MAC, writes in 20-byte packets, and
 * one-shot indications (each indicate() call takes the next indication). GATT events are handed on
 * on the main looper.
 */
public class BleConnectionManager {

	private static final String TAG = "BleConnectionManager";
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * 20 bytes fits the default ATT MTU of 23 less its 3-byte header.
	 */
	private static final int PACKET_SIZE = 20;
	/** WeChat AirSync push of data to the device. */
	private static final int CMD_PUSH_DATA = 0x7531;

	private static BleConnectionManager instance;

	private Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothGatt gatt;
	private ConnectCallback connectCallback;
	private DeviceNameScanCallback scanCallback;
	private boolean connected;
	/**
	 * Set only by onServicesReady; write refuses until then, and closeGatt clears it.
	 */
	private boolean servicesReady;

	/**
	 * Packets of the current write still to send.
	 */
	private final ArrayDeque<byte[]> packets = new ArrayDeque<byte[]>();
	private BluetoothGattCharacteristic writeTarget;
	private CharacteristicCallback writeCallback;
	/**
	 * Each job is {characteristic, data, callback}, waiting while another write is in flight.
	 */
	private final ArrayDeque<Object[]> writeQueue = new ArrayDeque<Object[]>();

	private CharacteristicCallback indicateCallback;
	/**
	 * Indications that arrived while no callback was waiting, oldest first.
	 */
	private final ArrayDeque<byte[]> indications = new ArrayDeque<byte[]>();
	private BluetoothGattCharacteristic indicateTarget;

	private final Runnable connectTimeout = new Runnable() {
		@Override
		public void run() {
			// closeGatt runs before the listener hears -1, so pending writes fail first and the
			// link is gone when onFailure runs.
			ConnectCallback cb = connectCallback;
			closeGatt();
			if (cb != null) {
				cb.onFailure(new BleOperationException(-1, "connect timeout"));
			}
		}
	};

	public static synchronized BleConnectionManager getInstance() {
		if (instance == null) {
			instance = new BleConnectionManager();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	private BluetoothAdapter adapter() {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager == null ? null : manager.getAdapter();
	}

	public void scan(final DeviceNameScanCallback callback) {
		BluetoothAdapter adapter = adapter();
		final BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
		if (scanner == null) {
			// With no adapter or scanner the caller gets an empty result at once and never
			// onScanFinished.
			callback.onDevicesFound(new BluetoothDevice[0]);
			return;
		}
		// Only one scan runs: a previous one is stopped first.
		stopScan();
		scanCallback = callback;
		scanner.startScan(callback);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips the finish if stopScan or a newer scan replaced this callback meanwhile.
				if (scanCallback == callback) {
					stopScan();
					callback.onScanFinished();
				}
			}
		}, callback.getTimeoutMs());
	}

	public void stopScan() {
		if (scanCallback == null) {
			return;
		}
		BluetoothAdapter adapter = adapter();
		BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
		if (scanner != null) {
			scanner.stopScan(scanCallback);
		}
		scanCallback = null;
	}

	public void connect(String mac, long timeoutMs, ConnectCallback callback) {
		// Closes any earlier link first, failing its pending writes.
		closeGatt();
		connectCallback = callback;
		BluetoothAdapter adapter = adapter();
		if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
			callback.onFailure(new BleOperationException(-2, "no adapter or bad address " + mac));
			return;
		}
		BluetoothDevice device = adapter.getRemoteDevice(mac);
		// The timer starts before connectGatt, so an attempt that never reports back still times
		// out.
		handler.postDelayed(connectTimeout, timeoutMs);
		gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
	}

	public void onServicesReady() {
		servicesReady = true;
	}

	private BluetoothGattCharacteristic find(String service, String characteristic) {
		if (gatt == null) {
			return null;
		}
		BluetoothGattService s = gatt.getService(UUID.fromString(service));
		return s == null ? null : s.getCharacteristic(UUID.fromString(characteristic));
	}

	/** Writes the data in 20-byte packets; the callback hears once the last one is written. */
	public void write(String service, String characteristic, byte[] data, CharacteristicCallback callback) {
		BluetoothGattCharacteristic ch = find(service, characteristic);
		// Fails at once with -3 unless the target exists and onServicesReady has been called.
		if (ch == null || data == null || !servicesReady) {
			callback.onFailure(new BleOperationException(-3, "write target not ready: " + characteristic));
			return;
		}
		writeQueue.add(new Object[] { ch, data, callback });
		// A null writeCallback means no write is in flight, so this job starts now; otherwise it
		// waits for finishWrite.
		if (writeCallback == null) {
			nextWrite();
		}
	}

	private void nextWrite() {
		Object[] job = writeQueue.poll();
		if (job == null) {
			return;
		}
		writeTarget = (BluetoothGattCharacteristic) job[0];
		byte[] data = (byte[]) job[1];
		writeCallback = (CharacteristicCallback) job[2];
		packets.clear();
		for (int i = 0; i < data.length; i += PACKET_SIZE) {
			// E.g. 45 bytes become packets of 20, 20 and 5.
			packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + PACKET_SIZE)));
		}
		writePacket();
	}

	private void writePacket() {
		byte[] packet = packets.poll();
		writeTarget.setValue(packet);
		writeTarget.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
		// A false return means the stack didn't take the packet, so the whole job fails with -4.
		if (!gatt.writeCharacteristic(writeTarget)) {
			finishWrite(false);
		}
	}

	private void finishWrite(boolean ok) {
		CharacteristicCallback cb = writeCallback;
		// The slot is freed before the callback runs, then the next queued job starts.
		writeCallback = null;
		if (ok) {
			cb.onSuccess(writeTarget);
		} else {
			cb.onFailure(new BleOperationException(-4, "write failed"));
		}
		nextWrite();
	}

	/** The callback takes the next indication of the characteristic (once). */
	public void indicate(String service, String characteristic, CharacteristicCallback callback) {
		BluetoothGattCharacteristic ch = find(service, characteristic);
		if (ch == null) {
			callback.onFailure(new BleOperationException(-3, "indicate target not found: " + characteristic));
			return;
		}
		// Notification and the descriptor write happen only when the target changes; repeat calls
		// reuse the subscription.
		if (indicateTarget != ch) {
			indicateTarget = ch;
			gatt.setCharacteristicNotification(ch, true);
			BluetoothGattDescriptor cccd = ch.getDescriptor(CCCD);
			if (cccd != null) {
				// The descriptor write tells the device to indicate; a characteristic without a
				// configuration descriptor is only enabled locally.
				cccd.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				gatt.writeDescriptor(cccd);
			}
		}
		indicateCallback = callback;
		deliverIndication();
	}

	private void deliverIndication() {
		if (indicateCallback == null || indications.isEmpty()) {
			return;
		}
		CharacteristicCallback cb = indicateCallback;
		indicateCallback = null;
		// The buffered bytes are put into the characteristic, so the callback reads them with
		// getValue.
		indicateTarget.setValue(indications.poll());
		cb.onSuccess(indicateTarget);
	}

	/** A push frame carrying an ASCII command for the meter (body: empty base, data in field 2). */
	public ProtocolMessage buildCommand(String ascii) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// 0x0a 0x00 is field 1, length-delimited, with length 0.
		body.write(0x0a);
		body.write(0x00);
		byte[] data = ByteString.copyFromUtf8(ascii).toByteArray();
		body.write(0x12);
		// 0x12 opens field 2; its length goes out as one byte, which is a valid varint only up to
		// 127 bytes. E.g. "AB" gives 0a 00 12 02 41 42.
		body.write(data.length);
		body.write(data, 0, data.length);
		return MessageCodec.encode(CMD_PUSH_DATA, body.toByteArray());
	}

	public void disconnect() {
		if (gatt != null) {
			// Close follows at once, so the later disconnect event no longer matches gatt and is
			// ignored.
			gatt.disconnect();
		}
		closeGatt();
	}

	public void release() {
		stopScan();
		closeGatt();
		// Clearing the listener makes any GATT event still posted return early.
		connectCallback = null;
	}

	private void closeGatt() {
		handler.removeCallbacks(connectTimeout);
		if (gatt != null) {
			gatt.close();
		}
		gatt = null;
		connected = false;
		servicesReady = false;
		indicateTarget = null;
		indicateCallback = null;
		indications.clear();
		// Callbacks are collected and the state cleared before any is called, so each sees a
		// closed link.
		CharacteristicCallback pending = writeCallback;
		writeCallback = null;
		Object[][] queued = writeQueue.toArray(new Object[0][]);
		writeQueue.clear();
		if (pending != null) {
			pending.onFailure(new BleOperationException(-4, "write failed: link closed"));
		}
		for (Object[] job : queued) {
			((CharacteristicCallback) job[2]).onFailure(new BleOperationException(-4, "write failed: link closed"));
		}
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					ConnectCallback cb = connectCallback;
					// Drops events after release or from an earlier, closed gatt.
					if (cb == null || g != gatt) {
						return;
					}
					if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
						handler.removeCallbacks(connectTimeout);
						connected = true;
						cb.onConnected(g, status);
					} else {
						// Any failed status or non-connected state, including a later drop of a
						// working link, closes the link and reports failure with the GATT status
						// as code.
						closeGatt();
						cb.onFailure(new BleOperationException(status, "disconnected, state " + newState));
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, final int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (connectCallback != null && g == gatt) {
						connectCallback.onServicesDiscovered(g, status);
					}
				}
			});
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (writeCallback == null) {
						return;
					}
					// Each acknowledged packet sends the next; a bad status ends the job, and an
					// empty packet queue means it is done.
					if (status != BluetoothGatt.GATT_SUCCESS) {
						finishWrite(false);
					} else if (packets.isEmpty()) {
						finishWrite(true);
					} else {
						writePacket();
					}
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			// The older callback passes the characteristic's current value on to the newer
			// overload.
			onCharacteristicChanged(g, characteristic, characteristic.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
			// Copied so later updates to the array don't change the bytes queued for the main
			// thread.
			final byte[] copy = value.clone();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Before any indicate call, or after closeGatt, incoming values are logged and
					// dropped.
					if (indicateTarget == null) {
						Log.w(TAG, "indication without a listener");
						return;
					}
					indications.add(copy);
					deliverIndication();
				}
			});
		}
	};
}
