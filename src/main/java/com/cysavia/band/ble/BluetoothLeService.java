package com.cysavia.band.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
@SuppressLint("NewApi")
public class BluetoothLeService extends Service 
{
	private final static String TAG = BluetoothLeService.class.getSimpleName();

	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothGatt bluetoothGatt;
	private String deviceAddress;

	private int connectionState = STATE_DISCONNECTED;
	
	public static final String ACTION_GATT_CONNECTED_ERROR = "com.cysavia.band.bluetooth.le.ACTION_GATT_CONNECTED_ERROR";
	public final static String ACTION_GATT_CONNECTED = "com.cysavia.bandbluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.cysavia.bandbluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.cysavia.bandbluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.cysavia.bandbluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String ACTION_DATA_WRT_SUCC = "com.cysavia.bandbluetooth.le.ACTION_DATA_WRT_SUCC";
	public final static String ACTION_DATA_WRT_FAIL = "com.cysavia.bandbluetooth.le.ACTION_DATA_WRT_FAIL";
	
	public final static String ACTION_DATA_RELIABLE_WRT_FAIL = "com.cysavia.bandbluetooth.le.ACTION_DATA_RELIABLE_WRT_FAIL";
	public final static String ACTION_DATA_RELIABLE_WRT_SUCC = "com.cysavia.bandbluetooth.le.ACTION_DATA_RELIABLE_WRT_SUCC";
	
	public final static String EXTRA_DATA = "com.cysavia.bandbluetooth.le.EXTRA_DATA";
	public static final String EXTRA_UUID = "com.cysavia.bandbluetooth.le.EXTRA_UUID";
	public static final String EXTRA_STATE = "com.cysavia.bandbluetooth.le.EXTRA_STATE";
	public static final String EXTRA_DESC = "com.cysavia.bandbluetooth.le.EXTRA_DESC";

	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;
	
	public final static UUID HEART_RATE_MEASUREMENT_UUID = UUID.fromString(HeartRateUuids.HEART_RATE_MEASUREMENT_UUID);
	
	/**
	 * These callbacks run on a Binder thread, not the main thread. Every branch reports out only
	 * through ordered broadcasts.
	 */
	private final BluetoothGattCallback  gattCallback =new BluetoothGattCallback()
	{
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic)
		{
			Log.d(TAG, "--------onCharacteristicChanged-----" + System.currentTimeMillis());
			broadcastCharacteristicUpdate(ACTION_DATA_AVAILABLE,characteristic);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic,int status)
		{
			Log.d(TAG, "onCharacteristicRead" + status + System.currentTimeMillis());
			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				broadcastCharacteristicUpdate(ACTION_DATA_AVAILABLE, characteristic);
			}
			
			Log.d(TAG, "onCharacteristicRead ->uuid:" + characteristic.getUuid());
			nextOperation();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic,int status)
		{
			Log.d(TAG, "---onCharacteristicWrite-----write characteristic----- status:"+ status);
			
			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				Log.d(TAG, "onCharacteristicWrite ->uuid:" + characteristic.getUuid());
				broadcastCharacteristicUpdate(ACTION_DATA_WRT_SUCC, characteristic);
			}
			else
			{
				Log.d(TAG, "onCharacteristicWrite ->失败,返回状态码:" + status);
				broadcastCharacteristicUpdate(ACTION_DATA_WRT_FAIL, characteristic);
			}
			nextOperation();
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,int newState)
		{
			Log.d(TAG, "===mGattCallback====status:"+status);
			
			if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				clearOperations();
			}
			// Any non-success status counts as an error whatever newState says. Only
			// ACTION_GATT_CONNECTED_ERROR is sent, not ACTION_GATT_DISCONNECTED, and the GATT
			// object is kept.
			if (status != BluetoothGatt.GATT_SUCCESS)
			{
				connectionState = STATE_DISCONNECTED;
				Log.i(TAG, "ACTION_GATT_CONNECTED_ERROR from GATT server.");
				broadcastAction(ACTION_GATT_CONNECTED_ERROR);
			}
			else if (newState == BluetoothProfile.STATE_CONNECTED)
			{
				connectionState = STATE_CONNECTED;
				// CONNECTED is sent before discovery starts. Services cannot be looked up until
				// ACTION_GATT_SERVICES_DISCOVERED arrives.
				broadcastAction(ACTION_GATT_CONNECTED);
				boolean res=bluetoothGatt.discoverServices();
				Log.i(TAG, "Connected to GATT server.");
				Log.i(TAG, "Attempting to start service discovery:" + res);
				
				// If the first discovery request is refused it is retried once, and that result is
				// not checked.
				if(!res)
				{
					bluetoothGatt.discoverServices();
				}
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				connectionState = STATE_DISCONNECTED;
				Log.i(TAG, "Disconnected from GATT server.");
				broadcastAction(ACTION_GATT_DISCONNECTED);
			}
		}
		
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,BluetoothGattDescriptor descriptor, int status)
		{
			// Logging is guarded because new String(null) throws when the characteristic holds no
			// value. Without the guard the broadcast below would be skipped.
			try
			{
				Log.d(TAG, "onDescriptorWrite = " + status + ", descriptor ="
					+ descriptor.getUuid().toString() + "|"
					+ descriptor.getCharacteristic().getUuid() + "|"
					+ new String(descriptor.getCharacteristic().getValue()));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		
			// Sent as ACTION_DATA_WRT_SUCC on success and ACTION_DATA_WRT_FAIL otherwise. EXTRA_UUID
			// is the characteristic's UUID, not the descriptor's.
			broadcastDataUpdate(status == BluetoothGatt.GATT_SUCCESS ? ACTION_DATA_WRT_SUCC : ACTION_DATA_WRT_FAIL, descriptor.getCharacteristic().getUuid().toString(),descriptor.getCharacteristic().getValue());
			nextOperation();
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
		{
			 Log.d(TAG, "rssi = " + rssi);
		}

		
		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status)
		{
			Log.d(TAG, "---onReliableWriteCompleted--------- status:"+ status);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				// A failed discovery sends no broadcast, so listeners get nothing for it.
				broadcastAction(ACTION_GATT_SERVICES_DISCOVERED);
			}
			Log.d(TAG, "onServicesDiscovered received: " + status);
		}
	};

	/** GATT takes one operation at a time: the next runs when the previous one's callback came. */
	private final java.util.LinkedList<Runnable> operations = new java.util.LinkedList<Runnable>();
	private boolean operationBusy;

	private synchronized void queueOperation(Runnable operation)
	{
		operations.add(operation);
		if (!operationBusy)
		{
			nextOperation();
		}
	}

	private synchronized void nextOperation()
	{
		Runnable operation = operations.poll();
		operationBusy = operation != null;
		if (operation != null)
		{
			operation.run();
		}
	}

	private synchronized void clearOperations()
	{
		operations.clear();
		operationBusy = false;
	}

	private void broadcastDataUpdate(final String action,
			final String charUuid, final byte[] data)
	{
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_UUID,charUuid);
		if (data != null)
		{
			intent.putExtra(EXTRA_DATA, data);
		}
		// Ordered, so receivers on the 999 filter run before those on 997 and can abort delivery.
		intent.setPackage(getPackageName());
		getApplication().sendOrderedBroadcast(intent,null);
	}

	private void broadcastCharacteristicUpdate(final String action, final BluetoothGattCharacteristic characteristic)
	{
		final Intent intent = new Intent(action);

		// Heart rate goes out as a decimal String in EXTRA_DATA with no EXTRA_UUID. Other
		// characteristics send a byte[] instead.
		if (HEART_RATE_MEASUREMENT_UUID.equals(characteristic.getUuid()))
		{
			int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			int format = -1;
			if ((flag & 0x01) != 0)
			{
				format = BluetoothGattCharacteristic.FORMAT_UINT16;
				Log.d(TAG, "Heart rate format UINT16.");
			}
			else
			{
				format = BluetoothGattCharacteristic.FORMAT_UINT8;
				Log.d(TAG, "Heart rate format UINT8.");
			}
			
			// Reads from offset 1, skipping the leading byte. The width is UINT16 or UINT8, chosen
			// by the bit test above.
			int heartRate = characteristic.getIntValue(format, 1);

			Log.d(TAG, "Received heart rate: %d" + heartRate);
			Log.d(TAG, String.format("Received heart rate: %d", heartRate));

			intent.putExtra(EXTRA_DATA, String.valueOf(heartRate));

		}
		else
		{
			// For all other characteristics, passes the raw bytes.
			byte[] data = characteristic.getValue();

			// A null or empty value still broadcasts the action, but without EXTRA_DATA or
			// EXTRA_UUID.
			if (data != null && data.length > 0)
			{
				try
				{
					intent.putExtra(EXTRA_DATA, data);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				intent.putExtra(EXTRA_UUID,characteristic.getUuid().toString());
			}
		}
		// Ordered like every broadcast here, so handler priority decides who sees data first.
		intent.setPackage(getPackageName());
		getApplication().sendOrderedBroadcast(intent,null);
	}

	private void broadcastAction(final String action)
	{
		final Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		getApplication().sendOrderedBroadcast(intent, null);
	}
	
	//Low priority intent filter (997)
	public static IntentFilter createLowPriorityFilter()
	{
		return getGattIntentFilter(997);
	}
	
	//High priority intent filter (999)
	public static IntentFilter createHighPriorityFilter()
	{
		return getGattIntentFilter(999);
	}
	
	/**
	 * Receivers must match these action strings exactly. The two reliable-write actions are not
	 * added, so receivers using this filter never get them.
	 */
	public static IntentFilter getGattIntentFilter(int priority)
	{
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_GATT_CONNECTED_ERROR);
		filter.addAction(ACTION_GATT_CONNECTED);
		filter.addAction(ACTION_GATT_DISCONNECTED);
		filter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(ACTION_DATA_AVAILABLE);
		
		filter.addAction(ACTION_DATA_WRT_SUCC);
		filter.addAction(ACTION_DATA_WRT_FAIL);
		filter.setPriority(priority);
		return filter;
	}
	
	/**
	 * Returns null when not initialized, when the service is absent or when the characteristic is
	 * absent. For an absent service connect() only asks for a reconnect and starts no discovery.
	 */
	public BluetoothGattCharacteristic getCharacteristic(UUID serviceUuid,UUID characteristicUuid)
	{
		BluetoothGattCharacteristic characteristic=null;
		
		if (bluetoothAdapter == null || bluetoothGatt == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
		}
		else
		{
			BluetoothGattService service=bluetoothGatt.getService(serviceUuid);
			if(service!=null)
			{
				characteristic = service.getCharacteristic(characteristicUuid);
			}
			else
			{
				if(bluetoothGatt.connect())
				{
					Log.w(TAG, "mBluetoothGattService not initialized,shoud discover services");
				}
				else
				{
					Log.w(TAG, "mBluetoothGattService not initialized,and discover fail!");
				}
			}
		}
		
		return characteristic;
	}
	
	/**
	 * 向特征类写入数据
	 */
	public void writeCharacteristic(final BluetoothGattCharacteristic characteristic)
	{
		if (bluetoothAdapter == null || bluetoothGatt == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
		}
		else
		{
			// Queued with its value; the outcome arrives in onCharacteristicWrite, a refused
			// request is reported as ACTION_DATA_WRT_FAIL.
			final byte[] value = characteristic.getValue();
			queueOperation(new Runnable()
			{
				@Override
				public void run()
				{
					characteristic.setValue(value);
					if (bluetoothGatt == null || !bluetoothGatt.writeCharacteristic(characteristic))
					{
						broadcastCharacteristicUpdate(ACTION_DATA_WRT_FAIL, characteristic);
						nextOperation();
					}
				}
			});
		}
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled)
	{
		Log.d(TAG, "setCharacteristicNotification");
		if (bluetoothAdapter == null || bluetoothGatt == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
		}
		else
		{			
			// The characteristic must carry the CLIENT_CHARACTERISTIC_CONFIG descriptor. The
			// descriptor is written with the enable or disable value matching enabled.
			bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
			final BluetoothGattDescriptor localBluetoothGattDescriptor = characteristic.getDescriptor(BleUuids.CLIENT_CHARACTERISTIC_CONFIG);
			localBluetoothGattDescriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			// Completion is reported through onDescriptorWrite as ACTION_DATA_WRT_SUCC or ACTION_DATA_WRT_FAIL.
			queueOperation(new Runnable()
			{
				@Override
				public void run()
				{
					if (bluetoothGatt == null || !bluetoothGatt.writeDescriptor(localBluetoothGattDescriptor))
					{
						nextOperation();
					}
				}
			});
		}
	}
	
	/**
	 * 分包写入，每包20字节，写入成功后间隔10ms再写下一包。
	 * @param characteristic
	 * @param realChunk
	 */
	public void writeCharacteristicChunked(final BluetoothGattCharacteristic characteristic,byte[] realChunk)
	{
		if (bluetoothAdapter == null || bluetoothGatt == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
		}
		else
		{
			// 分包写入
			int crtMonitorBytelen = realChunk.length;
			int nBytesPerPack = 20;
			int startIdx = 0;
			int requestLen=0;
			final boolean[] refused = {false};
			// startIdx is advanced before slicing, so each pack covers [startIdx-20,
			// startIdx-20+requestLen). For 45 bytes the packs are 0-20, 20-40 and 40-45, and the
			// last requestLen is 20+(45-60)=5. Empty input sends nothing.
			while(startIdx<crtMonitorBytelen)
			{
				startIdx +=nBytesPerPack;
				if(startIdx>=crtMonitorBytelen)
				{// 最后一包 数据不足20个字节
					requestLen= nBytesPerPack+(crtMonitorBytelen-startIdx);
				}
				else
				{
					requestLen= nBytesPerPack;
				}
					
				final byte[] crtByteCode = BleUtils.subBytes(realChunk,startIdx-20,startIdx-20+requestLen);
				final int packEnd = startIdx;
				// Each pack is a queued operation: it goes out after the operations queued before
				// it, and the next pack when its write callback came.
				queueOperation(new Runnable()
				{
					@Override
					public void run()
					{
						if (!refused[0])
						{
							// 1 is WRITE_TYPE_NO_RESPONSE. This changes the caller's characteristic
							// object, and the change stays after the transfer.
							characteristic.setWriteType(1);
							characteristic.setValue(crtByteCode);
							// A refused pack is logged and reported as ACTION_DATA_WRT_FAIL, not
							// retried, and the remaining packs are not sent.
							refused[0] = bluetoothGatt == null || !bluetoothGatt.writeCharacteristic(characteristic);
							if (refused[0])
							{
								// packEnd is the end offset of the failed pack.
								Log.e(TAG, "crtMonitorBytelen=" + packEnd + "写入失败");
								broadcastCharacteristicUpdate(ACTION_DATA_WRT_FAIL, characteristic);
							}
						}
						if (refused[0])
						{
							nextOperation();
						}
					}
				});
				try
				{
					// Blocks the calling thread 10 ms per pack. Calling this on the main thread
					// stalls it for the whole transfer.
					Thread.sleep(10);
				} 
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Fails quietly with a log line when getCharacteristic returns null.
	 */
	public void setCharacteristicNotificationByUuid(UUID serviceUuid,UUID characteristicUuid, boolean enabled)
	{
		BluetoothGattCharacteristic characteristic=getCharacteristic(serviceUuid,characteristicUuid);
		if(characteristic!=null)
		{
			setCharacteristicNotification(characteristic, enabled);
		}
		else
		{
			Log.w(TAG, "setCharacteristicNotification 设置失败！uuid="+characteristicUuid.toString());
		}
	}
	
	public class LocalBinder extends Binder
	{
		public BluetoothLeService getService()
		{
			return BluetoothLeService.this;
		}
	}
	
	

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 * 
	 * @return Return true if the initialization is successful.
	 */
	public boolean initialize()
	{
		// Get a reference to BluetoothAdapter through BluetoothManager.
		if (bluetoothManager == null)
		{
			// The manager is cached, but the adapter is fetched again on every call.
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null)
			{
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null)
		{
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 * 
	 * @param address
	 *            The device address of the destination device.
	 * 
	 * @return Return true if the connection is initiated successfully. The
	 *         connection result is reported asynchronously through the
	 *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 *         callback.
	 */
	public boolean connect(final String address)
	{
		// True only means the attempt was started. The result comes through
		// onConnectionStateChange.
		if (bluetoothAdapter == null || address == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
			
		// Previously connected device. Try to reconnect.
		if (deviceAddress != null && address.equals(deviceAddress)
						&& bluetoothGatt != null)
		{
			Log.d(TAG,"Trying to use an existing mBluetoothGatt for connection.");
			if (bluetoothGatt.connect())
			{
				connectionState = STATE_CONNECTING;
				Log.d(TAG,"Trying to use an existing mBluetoothGatt for connection.connect ok");
				return true;
			} else
			{
				Log.d(TAG,"Trying to use an existing mBluetoothGatt for connection.connect fail");
				return false;
			}
		}

		final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		if (device == null)
		{
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		
		// Connect directly to the device, with autoConnect set to false.
		close();
		bluetoothGatt = device.connectGatt(this, false, gattCallback);
		Log.d(TAG, "Trying to create a new connection.");
		deviceAddress = address;
		connectionState = STATE_CONNECTING;			
		return true;
	}

	/**
	 * Disconnects an existing connection or cancel a pending connection. The disconnection result is reported asynchronously through the 
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
	 * 
	 */
	public void disconnect()
	{
		Log.d(TAG, "disconnect被调用");
		if (bluetoothAdapter == null || bluetoothGatt == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		
		if(bluetoothAdapter.isDiscovering())
		{
			bluetoothAdapter.cancelDiscovery();
		}
		
		// State and broadcast change at once, and the callback sends ACTION_GATT_DISCONNECTED
		// again later, so receivers may see it twice.
		bluetoothGatt.disconnect();
		connectionState = STATE_DISCONNECTED;
		Log.i(TAG, "Disconnected from GATT server.");
		broadcastAction(ACTION_GATT_DISCONNECTED);
	}

	/**
	 * Request a read on a given {@code BluetoothGattCharacteristic}. The read
	 * result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 * 
	 * @param characteristic
	 *            The characteristic to read from.
	 */
	public void readCharacteristic(final BluetoothGattCharacteristic characteristic)
	{
		if (bluetoothAdapter == null || bluetoothGatt == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		
		
		queueOperation(new Runnable()
		{
			@Override
			public void run()
			{
				if (bluetoothGatt == null || !bluetoothGatt.readCharacteristic(characteristic))
				{
					nextOperation();
				}
			}
		});
	}
	
	public void readCharacteristicByUuid(UUID serviceUuid,UUID characteristicUuid)
	{		
		final BluetoothGattCharacteristic characteristic=getCharacteristic(serviceUuid,characteristicUuid);
		if(characteristic!=null)
		{
			queueOperation(new Runnable()
			{
				@Override
				public void run()
				{
					if (bluetoothGatt == null || !bluetoothGatt.readCharacteristic(characteristic))
					{
						nextOperation();
					}
				}
			});
		}
		else
		{
			Log.w(TAG, "readCharacteristicByUuid has failed!");
		}
	}

	/** After using a given BLE device, the app must call this method to ensure resources 
	 * are released properly. */
	public void close()
	{
		clearOperations();
		if (bluetoothGatt != null)
		{
			bluetoothGatt.close();
			// Cleared so that later calls hit their null checks and connect() builds a new GATT
			// object.
			bluetoothGatt = null;
		}
	}

	/**
	 * Retrieves a list of supported GATT services on the connected device. This
	 * should be invoked only after {@code BluetoothGatt#discoverServices()}
	 * completes successfully.
	 * 
	 * @return A {@code List} of supported services.
	 */
	public List<BluetoothGattService> getSupportedGattServices()
	{
		// Returns null, not an empty list, when no GATT object exists.
		if (bluetoothGatt == null)
			return null;

		return bluetoothGatt.getServices();
	}
	
	public boolean readRemoteRssi()
	{
		if(bluetoothGatt==null)
			return false;
		
		return bluetoothGatt.readRemoteRssi();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		Log.w(TAG, "服务启动！");
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		Log.d(TAG, "onUnbind");
		// Unbinding releases the GATT connection, so a later bind must call connect() again.
		close();
		return super.onUnbind(intent);
	}
	
	/**
	 * Set at construction, so it exists before onBind can run even though it is declared last.
	 */
	private final IBinder binder=new LocalBinder();
}
