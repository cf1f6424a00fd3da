/*
 * Manages one GATT connection to a BLE device and makes it usable as a byte transport. connect()
 * opens the link, and onConnectionStateChange starts service discovery. handleServices then finds
 * the configured service and enables notifications on its characteristics one at a time, each
 * onDescriptorWrite triggering the next. Once at least one descriptor write succeeds, the state
 * becomes 3. write() only works in that state: it queues the write on a single-thread executor and
 * blocks up to one second for onCharacteristicWrite. Incoming notifications go straight to the
 * ResponseCallback.
 */
package com.s.a.a.ble;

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

import com.s.a.util.AppContext;
import com.s.a.util.HexUtil;
import com.s.ble.callback.BleTransport;
import com.s.ble.callback.ConnectionCallback;
import com.s.ble.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BleConnection implements BleTransport {

    private static final Logger LOG = LoggerFactory.getLogger(BleConnection.class.getSimpleName());

    // Execute Thread
    private ExecutorService executor;

    // Bluetooth objects
    private Context context;
    private BluetoothDevice device;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt gatt;
    private BluetoothGattService service;
    /**
     * Compared case-insensitively with each discovered service UUID string; the first service that
     * matches is the one used.
     */
    private String serviceUuidStr;
    private String descriptorUuidStr;
    /**
     * Looked up inside the matched service as a characteristic UUID; the characteristic found
     * there receives every write().
     */
    private UUID serviceUuid;
    /**
     * Chooses autoConnect in connectDevice and triggers the four-characteristic cap in
     * handleServices when equal to 18.
     */
    private int sdkVersion;

    // listeners for connection & data
    private BluetoothGattCharacteristic characteristic;
    private ConnectionCallback connectionListener;
    private ResponseCallback dataListener;

    // device character list
    private ArrayList<BluetoothGattCharacteristic> characteristics = new ArrayList<>();
    /**
     * Number of characteristics to enable; can be smaller than characteristics.size() because of
     * the API 18 cap.
     */
    private int characteristicCount;

    /**
     * Index of the characteristic whose descriptor write is pending; it advances once per
     * onDescriptorWrite, whether or not that write succeeded.
     */
    private int writeIndex;
    /**
     * Successful descriptor writes in the current setup round; if it is zero when the round ends,
     * the link is disconnected.
     */
    private int descriptorWriteCount;

    /**
     * Holds BluetoothGatt STATE_ constants, or 3 once notification setup ends with at least one
     * success. It is volatile because GATT callbacks write it and callers of write() read it.
     */
    private volatile int connectionState = BluetoothGatt.STATE_DISCONNECTED;

    /**
     * Pairs the waiting in sendCommand with the signal from onCharacteristicWrite.
     */
    private final Lock writeLock = new ReentrantLock();
    private final Condition writeCondition = writeLock.newCondition();

    /**
     * Outcome of the latest characteristic write, set under writeLock by onCharacteristicWrite and
     * read by sendCommand after its wait.
     */
    private boolean writeSuccess = false;
    /**
     * Limits sendCommand to a single resend per write() call.
     */
    private int resendCount = 0;

    /**
     * blue tooth device mac address<br/>
     * setting <b>deviceMac</b> also resets the bluetooth device
     */
    private String deviceMac;

    /**
     * Lets disconnectGatt wait until onConnectionStateChange reports the link is down, or one
     * second passes.
     */
    private final Lock connectLock = new ReentrantLock();
    private final Condition connectCondition = connectLock.newCondition();
    /**
     * Only characteristics whose UUID is in this set get their notification descriptor written; it
     * must be set before services are discovered.
     */
    private HashSet<UUID> characteristicUuids;

    /**
     * Drives the connection state machine: connect, discover, the descriptor write chain, and
     * write completion.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LOG.debug("BluetoothGattCallback onConnectionStateChange status:{}; newState:{}", status, newState);

            // Any non-success status is treated as a failed connection, whatever newState says.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                LOG.error("onConnectionStateChange status no GATT_SUCCESS");
                close();
                // Wakes a disconnectGatt call that is waiting, so it does not sit out its full
                // one-second timeout.
                notifyConnectWaiters();
                connectionState = BluetoothGatt.STATE_DISCONNECTED;

                if (connectionListener != null) {
                    connectionListener.onConnectFailed();
                }
            } else {
                LOG.info("onConnectionStateChange status GATT_SUCCESS");
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    LOG.info("onConnectionStateChange newState STATE_CONNECTED");
                    BleConnection.this.gatt = gatt;
                    connectionState = BluetoothGatt.STATE_CONNECTED;
                    // onConnected below fires at this point, before notifications are enabled, so
                    // write() still returns false until the state reaches 3.
                    gatt.discoverServices();

                    if (connectionListener != null) {
                        connectionListener.onConnected();
                    }
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    LOG.info("onConnectionStateChange newState STATE_DISCONNECTED");
                    close();
                    notifyConnectWaiters();
                    connectionState = BluetoothGatt.STATE_DISCONNECTED;

                    if (connectionListener != null) {
                        connectionListener.onConnectFailed();
                    }
                } else {
                    LOG.error("status error: {}", status);
                }
            }
        }

        // Must take connectLock, because Condition.signalAll requires the owning lock to be held.
        private void notifyConnectWaiters() {
            connectLock.lock();

            try {
                connectCondition.signalAll();
            } finally {
                connectLock.unlock();
            }
        }

        // 1st stage
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            LOG.debug("BluetoothGattCallback onServicesDiscovered status:{}", status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                LOG.info("onServicesDiscovered GATT_SUCCESS!");
                BleConnection.this.gatt = gatt;
                // The setup chain runs on a new thread, because writeCharacteristicAt can call
                // onDescriptorWrite synchronously and walk several characteristics in one go.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            handleServices(getGattServices());
                        } catch (Exception exp) {
                            LOG.warn("set gatt notify exp!", exp);
                        }
                    }
                }).start();
            } else {
                LOG.warn("onServicesDiscovered not GATT_SUCCESS!");
            }
        }

        // for both set character & set next character
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Called both by the stack and directly by writeCharacteristicAt, with a null
            // descriptor and GATT_FAILURE, when a characteristic is skipped or its write fails to
            // start.
            LOG.debug("BluetoothGattCallback onDescriptorWrite status:{}", status);
            super.onDescriptorWrite(gatt, descriptor, status);

            if (status != BluetoothGatt.GATT_SUCCESS) {
                LOG.warn("onDescriptorWrite status not GATT_SUCCESS!!!");
            } else {
                LOG.info("onDescriptorWrite status GATT_SUCCESS!");
                ++descriptorWriteCount;
            }

            // Advancing on failure as well keeps the chain moving past characteristics that cannot
            // be enabled.
            ++writeIndex;

            // Example: there are 3 characteristics and the one at index 1 is not in
            // characteristicUuids. The results are success, skip, success, so writeIndex reaches
            // 3, descriptorWriteCount is 2, and the state becomes 3.
            if (writeIndex >= characteristicCount) {  // set finish
                LOG.info("set character finish");

                if (descriptorWriteCount <= 0) {
                    LOG.error("None descriptor Write SUCCESS!!!");
                    disconnect();
                } else {
                    // State 3 is the only state in which sendCommand proceeds.
                    connectionState = 3;
                    if (connectionListener != null) {
                        connectionListener.onRetry();
                    }
                }
            } else if (writeIndex < characteristicCount) {  // set success, then set next
                LOG.debug("set character success, then set next");
                writeCharacteristicAt(writeIndex);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LOG.debug("BluetoothGattCallback onCharacteristicRead status:{}", status);
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LOG.debug("BluetoothGattCallback onCharacteristicWrite status:{}", status);
            // A write that writeCharacteristic refused to start never reaches this callback, so
            // sendCommand then only returns after its one-second timeout.
            super.onCharacteristicWrite(gatt, characteristic, status);
            //writeCharacteristic 返回false 时, 不会进这里!
            writeLock.lock();

            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    LOG.debug("onCharacteristicWrite, success");
                    writeSuccess = true;
                } else {
                    LOG.error("onCharacteristicWrite, failed!");
                    writeSuccess = false;
                }

                // Wakes the thread blocked in sendCommand, which then reads writeSuccess.
                writeCondition.signalAll();
            } finally {
                writeLock.unlock();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LOG.debug("BluetoothGattCallback onCharacteristicChanged: {}", characteristic.getUuid());
            // The raw notification value is passed to dataListener unchanged.
            byte[] bytes = characteristic.getValue();
            LOG.debug("BluetoothGattCallback onCharacteristicChanged get data: {}", HexUtil.toHex(bytes));

            if (dataListener != null) {
                dataListener.onResponse(bytes);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LOG.debug("BluetoothGattCallback onDescriptorRead status:{}", status);
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            LOG.debug("BluetoothGattCallback onReliableWriteCompleted status:{}", status);
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            LOG.debug("BluetoothGattCallback onReadRemoteRssi status:{}", status);
            super.onReadRemoteRssi(gatt, rssi, status);
        }
    };

    /**
     * No device is chosen here; setDevice or setDeviceMac must be called before connect().
     */
    public BleConnection(ConnectionCallback connectionListener) {
        LOG.info("BLEComm init...");
        executor = Executors.newSingleThreadExecutor();
        this.connectionListener = connectionListener;
        this.context = AppContext.getContext();
        this.bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.sdkVersion = android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Starts the descriptor write for one characteristic; completion comes back through
     * onDescriptorWrite.
     */
    private void writeCharacteristicAt(int writeIndex) {
        LOG.debug("characterTotalCount:{}, curr set count:{}", characteristicCount, writeIndex);

        if (writeIndex < characteristicCount) {
            BluetoothGattCharacteristic character = characteristics.get(writeIndex);
            // When the write cannot start, failure is reported at once so the index still advances
            // to the next characteristic.
            if (!enableNotification(character, true)) {
                gattCallback.onDescriptorWrite(gatt, null, BluetoothGatt.GATT_FAILURE);
            }
        }
    }

    // 2nd stage
    private void handleServices(List<BluetoothGattService> gattServices) {
        // gattServices is null when gatt was cleared before this thread ran.
        LOG.debug("getGattServices...");

        if (gattServices != null) {
            // Clears the state of a previous connection. writeIndex starts at 0, the first
            // characteristic.
            resetState();

            for (BluetoothGattService gattService : gattServices) {
                final String uuid = gattService.getUuid().toString();
                LOG.debug("serviceUUID: {}", uuid);

                //判断是否获取到固定uuid
                if (StringUtils.equalsIgnoreCase(uuid,serviceUuidStr)) {
                    LOG.info("found dev uuid");
                    service = gattService;
                    // The result is null if that service has no characteristic with serviceUuid,
                    // and writeValue then cannot work.
                    characteristic = service.getCharacteristic(serviceUuid);
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    LOG.info("gattCharacteristics size = " + gattCharacteristics.size());
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        String charaUuid = gattCharacteristic.getUuid().toString();
                        LOG.debug("gattCharacteristics uuid:{}", charaUuid);
                        characteristics.add(gattCharacteristic);
                    }
                    characteristicCount = characteristics.size();
                    if (characteristicCount != 0) {
                        // On API 18 only the first four characteristics are enabled; the rest stay
                        // in the list but are never reached.
                        if (sdkVersion == 18 && characteristicCount > 4) {
                            LOG.info("API 18, character size 4");
                            characteristicCount = 4;
                        }

                        // writeIndex is 0 here, so the chain starts from the first characteristic.
                        writeCharacteristicAt(writeIndex);
                    }

                    // Only the first matching service is used.
                    break;
                }
                LOG.debug("not an invalid uuid");
            }
        } else {
            LOG.warn("gattServices null!");
        }
    }

    private boolean enableNotification(BluetoothGattCharacteristic character, boolean bEnable) {
        LOG.debug("setCharacter...");
        boolean success = false;
        // Local notification is turned on for every characteristic, even those whose descriptor is
        // not written.
        gatt.setCharacteristicNotification(character, bEnable);
        UUID uuid = character.getUuid();
        LOG.debug("uuid:" + uuid);
        if (characteristicUuids.contains(uuid)) {
            LOG.debug("writeDescriptor...");
            // The descriptor UUID comes from setDescriptorUuidStr and must be set before
            // discovery.
            BluetoothGattDescriptor descriptor = character.getDescriptor(UUID.fromString(descriptorUuidStr));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Returns whether the asynchronous write was started, not whether it succeeded.
            success = gatt.writeDescriptor(descriptor);
        } else {
            LOG.warn("unSupport uuids, do not writeDescriptor!");
        }

        return success;
    }

    /**
     * @param retry
     *            发送資料是否重複
     */
    private boolean sendCommand(final byte[] command, boolean retry) {
        // Preconditions: gatt must exist and the notification setup must have finished in state 3;
        // otherwise it returns false without writing.
        try {
            if (gatt == null) {
                return false;
            }

            if (3 != connectionState) {
                return false;
            }

            // A fresh call clears the flags, while the retry call keeps resendCount at 1 so it
            // cannot resend again.
            if (!retry) {
                writeSuccess = false;
                resendCount = 0;
            }

            // The write runs on the single-thread executor, so queued writes reach the stack one
            // after another.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (!writeValue(command)) {
                        LOG.error("sendCmd write operation was not initiated successfully!");
                    }
                }
            });

            writeLock.lock();

            try {
                // Waits at most one second; on timeout writeSuccess stays false and counts as a
                // failure.
                writeCondition.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LOG.error("sendCmd InterruptedException", e);
            } finally {
                writeLock.unlock();
            }

            LOG.debug("sendCmd writeCharacteristic over");

            // The first failure triggers exactly one recursive resend, whose result becomes the
            // return value.
            if (!writeSuccess && resendCount < 1) {
                LOG.warn("reSend writeCharact!");
                resendCount++;
                writeSuccess = sendCommand(command, true);
            }

            // The return value is evaluated before the finally block runs, so resetting the flags
            // there does not change what the caller gets.
            return writeSuccess;
        } finally {
            resendCount = 0;
            writeSuccess = false;
        }
    }

    /**
     * Any early exit calls close(), which leaves the state DISCONNECTED and drops any existing
     * gatt.
     */
    private void connectDevice(BluetoothDevice device) {
        this.device = device;

        if (bluetoothAdapter == null) {
            LOG.warn("BluetoothAdapter null, cannot to connect");
            close();
        } else if (this.device == null || this.device.getAddress() == null) {
            LOG.warn("cannot to connect");
            close();
        } else if (!bluetoothAdapter.isEnabled()) {
            LOG.warn("blt disable, cannot to connect");
            close();
        } else {
            if (gatt != null) {
                LOG.info("mBluetoothGatt disconnect first!");
                // An existing link is torn down and closed first, so only one BluetoothGatt is
                // open at a time.
                disconnectGatt();
                close();
            }

            // CONNECTING stays in place until onConnectionStateChange reports a result.
            connectionState = BluetoothGatt.STATE_CONNECTING;

            // API 18 and lower connect with autoConnect true; newer versions make a direct
            // connection.
            if (sdkVersion <= 18) {
                gatt = this.device.connectGatt(context, true, gattCallback);
            } else if (sdkVersion > 18) {
                gatt = this.device.connectGatt(context, false, gattCallback);
            }
        }
    }

    // 3rd stage
    private boolean writeValue(byte[] realData) {
        // Needs characteristic, which handleServices sets.
        characteristic.setValue(realData);
        return gatt.writeCharacteristic(characteristic);
    }

    private void waitForDisconnect() {
        connectLock.lock();

        try {
            // Returns after a signal from onConnectionStateChange or after one second, whichever
            // comes first.
            connectCondition.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LOG.error("connect first disconnect InterruptedException", e);
            return;
        } finally {
            connectLock.unlock();
        }
    }

    private void disconnectGatt() {
        // The connection state is read from the BluetoothManager, not from the connectionState
        // field, to decide whether to disconnect, wait or close.
        int state = bluetoothManager.getConnectionState(device,
                BluetoothProfile.GATT);

        if (state == BluetoothProfile.STATE_CONNECTED
                || state == BluetoothProfile.STATE_CONNECTING) {
            gatt.disconnect();
            waitForDisconnect();
        } else if (state == BluetoothProfile.STATE_DISCONNECTING) {
            waitForDisconnect();
        } else {   // BluetoothProfile.STATE_DISCONNECTED
            // When the link is already down, no callback would arrive, so gatt is closed directly.
            close();
        }
    }

    private List<BluetoothGattService> getGattServices() {
        if (gatt == null) {
            LOG.warn("mBluetoothGatt null!");
            return null;
        }

        return gatt.getServices();
    }

    /**
     * Called at the start of each discovery, so every setup round counts from zero.
     */
    private void resetState() {
        writeIndex = 0;
        descriptorWriteCount = 0;
        characteristicCount = 0;
        characteristics.clear();
    }

    // connect to device
    @Override
    public void connect() {
        if (device == null) {
            LOG.error("devMac or bluetoothDevice must init first!");
        } else {
            // Goes through connectDevice, which closes any current link before reconnecting.
            connectDevice(device);
        }
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setConnectionListener(ConnectionCallback connectionListener) {
        this.connectionListener = connectionListener;
    }

    @Override
    public void setResponseCallback(ResponseCallback dataListener) {
        this.dataListener = dataListener;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;

        if (this.deviceMac == null) {
            this.device = null;
        } else {
            // Resolves the address through the adapter; null clears the device.
            this.device = bluetoothAdapter.getRemoteDevice(this.deviceMac);
        }
    }

    public void setCharacteristicUuids(HashSet<UUID> characteristicUuids) {
        this.characteristicUuids = characteristicUuids;
    }

    public void setServiceUuid(UUID serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    @Override
    public boolean write(byte[] cmds) {
        return sendCommand(cmds, false);
    }

    @Override
    public void disconnect() {
        // Does nothing without a gatt, meaning there was never a connection or close() already
        // ran.
        if (gatt != null) {
            disconnectGatt();
        }
    }

    public void setDescriptorUuidStr(String descriptorUuidStr) {
        this.descriptorUuidStr = descriptorUuidStr;
    }

    public ResponseCallback getDataListener() {
        return this.dataListener;
    }

    public void setServiceUuidStr(String serviceUuidStr) {
        this.serviceUuidStr = serviceUuidStr;
    }

    public String getDeviceMac() {
        return this.deviceMac;
    }

    public BluetoothDevice getDevice() {
        return this.device;
    }

    public void close() {
        // The state is reset even when gatt is already null.
        connectionState = BluetoothGatt.STATE_DISCONNECTED;

        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    public ConnectionCallback getConnectionListener() {
        return this.connectionListener;
    }

    public String getDescriptorUuidStr() {
        return this.descriptorUuidStr;
    }

    public String getServiceUuidStr() {
        return this.serviceUuidStr;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public HashSet<UUID> getCharacteristicUuids() {
        return this.characteristicUuids;
    }

    @Override
    public int getState() {
        return connectionState;
    }
}
