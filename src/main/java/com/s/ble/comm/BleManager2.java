/*
 * Coordinates one BLE link by holding the current connection state object, moving between states
 * and running each state's handle method on a cached thread pool, while a ReconnWatcher scheduled
 * every five seconds inspects that state. Outgoing commands are framed, passed through the
 * encryptor if one is set, and written in 20-byte chunks. Incoming chunks are joined by
 * ResponseHandler until the length given in the header is reached, then passed through the cipher
 * if set and handed to the raw listener. EventBus events about card data and Bluetooth update the
 * stored connection status and can restart the connection. setDevice must be called while the
 * state is ResetState, because it starts the ConnectState.
 */
package com.s.ble.comm;

import android.bluetooth.BluetoothAdapter;
import android.os.SystemClock;

import com.s.a.a.ble.BleConnection;
import com.s.sdk.ble.comm.device.BleDevice;
import com.s.sdk.ble.comm.device.DeviceConfig;
import com.s.a.a.d.b.cipher.AltFrameDecoder;
import com.s.a.a.d.b.cipher.FrameDecoder;
import com.s.a.a.d.b.cipher.SessionKeys;
import com.s.a.a.d.b.command.SpeedResp;
import com.s.app.ble.comm.state.State;
import com.s.app.ble.comm.state.impl.BaseState;
import com.s.app.ble.comm.state.impl.CheckState;
import com.s.app.ble.comm.state.impl.CleanupState;
import com.s.app.ble.comm.state.impl.ConnectState;
import com.s.app.ble.comm.state.impl.HandShakeState;
import com.s.app.ble.comm.state.impl.ResetState;
import com.s.app.ble.comm.state.impl.RetryState;
import com.s.app.card.model.BluetoothOnEvent;
import com.s.app.card.model.CardHolder;
import com.s.app.card.model.CardInfo;
import com.s.app.card.model.CardKind;
import com.s.app.card.model.ConnStatusCheckEvent;
import com.s.app.card.model.Counter;
import com.s.app.card.model.PairingEvent;
import com.s.a.util.BluetoothUtils;
import com.s.a.util.HexUtil;
import com.s.ble.callback.ConnectionCallback;
import com.s.ble.callback.ResponseCallback;
import com.meldavex.ble.command.BleCommand;
import com.meldavex.ble.command.CmdChannel;
import com.meldavex.ble.command.RawDataListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Singleton that drives the BLE connection state machine. States change through dispatchState
 * (callers) and changeState (the states themselves). The device, status and session key are static, so all callers share them.
 */
public class BleManager2 implements CmdChannel {
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(BleManager2.class.getSimpleName());

    /**
     * Largest chunk handed to the transport in one write; sendBytes splits longer frames into
     * consecutive pieces of this size.
     */
    private static final int PACKET_SIZE = 20;
    /**
     * transitionState holds stateLock and then, through recordState, takes connStateLock, so any
     * code needing both should take them in that order.
     */
    private final Object stateLock = new Object();
    private final Object connStateLock = new Object();
    /**
     * device另一个锁
     */
    private static final Object deviceLock = new Object();
    /**
     * Written only under deviceLock in setDevice and clearDevice, but several methods here read it
     * without the lock.
     */
    private static BleDevice device;
    /**
     * Last status given to updateConnStatus; onEvent(CardKind) compares it with the device's
     * status so that an unchanged value is not posted again.
     */
    private static int connStatus = 0;
    private static final Object eventLock = new Object();
    private State connState;
    private FrameDecoder encryptor;
    private AltFrameDecoder cipher;
    private BluetoothAdapter bluetoothAdapter;
    private BleConnection bleTransport;
    private static BleManager2 instance = null;
    /**
     * Reassembly state for ResponseHandler: the bytes joined so far and the total length the
     * header promised; both are cleared before each send and on connect events.
     */
    private byte[] receiveBuffer;
    private int respLength;
    private RawDataListener responseListener;
    private static byte[] sessionKey;

    /**
     * Cached pool, so handlers for different states can run at the same time on separate threads.
     */
    private ExecutorService executor;

    private ScheduledExecutorService scheduler;

    /**
     * EventBus registration makes the onEvent methods receive posted events, and the watcher's
     * first run happens immediately, then every five seconds.
     */
    private BleManager2() {
        connState = new ResetState();
        connStatus = 0;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        respLength = 0;
        de.greenrobot.event.EventBus.getDefault().register(this);
        setSessionKey(SessionKeys.getSessionKey());
        bleTransport = new BleConnection(new BleConnCallbackImpl());
        bleTransport.setResponseCallback(new ResponseHandler());
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new ReconnWatcher(this), 0, 5, TimeUnit.SECONDS);
        executor = Executors.newCachedThreadPool();
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static BleManager2 getInstance() {
        if (instance == null) {
            instance = new BleManager2();
        }
        return instance;
    }

    /**
     * Stores the status, then posts it in a Counter unless the device's work mode suppresses it.
     * For example, status 1 is posted only when there is no device or the work mode is 0, and
     * status 0 is posted unless the work mode is 2. Any other status is always posted.
     */
    private void updateConnStatus(int status) {
        connStatus = status;
        Counter counter = new Counter();
        counter.setCount(connStatus);
        if (device != null && ((connStatus == 1 && device.getWorkMode() == 3) || (connStatus == 0 && device.getWorkMode() == 2)
                || (connStatus == 0 && device.getWorkMode() == 2) || (connStatus == 1 && device.getWorkMode() != 0))) {
            return;
        }
        de.greenrobot.event.EventBus.getDefault().post(counter);
    }

    /**
     * Stamps the state with the current elapsedRealtime in its timeout field, which ReconnWatcher
     * later uses to measure the state's age. It copies the device's paired flag into retry and its
     * OTA flag into finished. The connected flag records whether the adapter is enabled, not
     * whether the link is up.
     */
    private void fillStateInfo(BaseState bleConnState) {
        bleConnState.setTimeout(SystemClock.elapsedRealtime());
        if (device != null) {
            device.attachState(bleConnState);
            bleConnState.setRetry(device.isPaired());
            bleConnState.setFinished(device.isOtaMode());
        }

        if (isBluetoothOn()) {
            bleConnState.setConnected(true);
        } else {
            bleConnState.setConnected(false);
        }
    }

    private static void setSessionKey(byte[] sessionKey) {
        BleManager2.sessionKey = sessionKey;
    }

    /**
     * Gatekeeper for dispatchState that returns true only when a state was recorded and should be
     * handled. If an exception is thrown, it is logged and whatever value transition held is
     * returned.
     */
    private boolean transitionState(State bleConnState) {
        boolean transition = false;
        synchronized (stateLock) {
            try {
                // A ConnectState request is dropped when ConnectState.Throttle reports that it is
                // too soon.
                if (bleConnState instanceof ConnectState) {
                    if (ConnectState.Throttle.isTooSoon()) {
                        LOG.warn("StartConnKeepTime so throw StartConnectState, not IdleState!");
                        return transition;
                    }
                }
                LOG.debug("set blecomm state to {}", bleConnState.getClass().getSimpleName());
                // Without a device, any request clears the device fields and falls back to
                // ResetState.
                if (device == null) {
                    LOG.debug("device null state no use!");
                    resetToIdle();
                    return transition;
                } else if (!device.isPaired()) {
                    if (!isBluetoothOn()) {
                        // Returning true here makes dispatchState handle this CleanupState instead
                        // of the requested state, because dispatchState runs whatever connState
                        // holds.
                        recordState(new CleanupState());
                        return true;
                    }
                }
                // From ResetState, only a ConnectState moves forward; any other request is
                // answered by resetting to idle again. Outside ResetState, every request is
                // accepted.
                if (connState instanceof ResetState) {
                    if (bleConnState instanceof ConnectState) {
                        LOG.debug("IdleState to startState!");
                        recordState(bleConnState);
                        transition = true;
                    } else {
                        LOG.debug("clear IdleState!");
                        resetToIdle();
                    }
                } else {
                    recordState(bleConnState);
                    transition = true;
                }
            } catch (Exception e) {
                LOG.warn("set bleConnState exp!", e);
            }
            return transition;
        }
    }

    /**
     * Records the state and runs its handler on the pool, as the states hand on through here.
     */
    public void changeState(final State bleConnState) {
        // Bypasses transitionState, so none of its throttle, device or idle checks apply. The task
        // handles the object passed in, not whatever connState holds when it runs.
        recordState(bleConnState);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    bleConnState.handle(BleManager2.this, device);
                } catch (Exception e) {
                    LOG.warn("handle bleConnState exp!", e);
                }
            }
        });
    }

    /**
     * The cast requires every State passed here to extend BaseState; otherwise a
     * ClassCastException is thrown before connState changes.
     */
    private void recordState(State bleConnState) {
        synchronized (connStateLock) {
            fillStateInfo((BaseState) bleConnState);
            connState = bleConnState;
            LOG.debug("curr blecomm state is {}", connState.getClass().getSimpleName());
        }
    }

    public static BleDevice getDevice() {
        synchronized (deviceLock) {
            return device;
        }
    }

    /**
     * ArrayUtils.isEmpty is true for both null and zero length, so in either case the key is
     * reloaded from SessionKeys before it is returned.
     */
    public static byte[] getSessionKey() {
        if (org.apache.commons.lang3.ArrayUtils.isEmpty(sessionKey)) {
            setSessionKey(SessionKeys.getSessionKey());
        }
        return sessionKey;
    }

    /**
     * Picks the next step from the current state. In ResetState it only posts a check event. When
     * the adapter is on, it moves to CheckState. Otherwise it moves to RetryState, unless it is
     * already retrying.
     */
    private void resumeConnection() {
        if (connState instanceof ResetState) {
            ConnStatusCheckEvent connStatusChkEvent = new ConnStatusCheckEvent();
            de.greenrobot.event.EventBus.getDefault().post(connStatusChkEvent);
        } else if (isBluetoothOn()) {
            dispatchState(new CheckState());
        } else if (!(connState instanceof RetryState)) {
            dispatchState(new RetryState());
        }
    }

    private void resetReceiveBuffer() {
        receiveBuffer = null;
        respLength = 0;
    }

    /**
     * Returns 0 when no device is set, which matches the initial connStatus.
     */
    private int getDeviceStatus() {
        return device == null ? 0 : device.getConnStatus();
    }

    /**
     * The device must be non-null, because its config is read at once to copy the service,
     * descriptor, MAC and characteristic UUIDs into the transport under deviceLock.
     */
    public void setDevice(BleDevice device) {
        synchronized (deviceLock) {
            BleManager2.device = device;
            DeviceConfig c = BleManager2.device.getConfig();
            bleTransport.setServiceUuidStr(c.getServiceUuidStr());
            bleTransport.setDescriptorUuidStr(c.getDescriptorUuidStr());
            bleTransport.setDeviceMac(c.getDeviceMac());
            bleTransport.setServiceUuid(c.getServiceUuid());
            bleTransport.setCharacteristicUuids(BleManager2.device.getCharacteristicUuids());
        }
        // The state is checked only after the transport has been reconfigured, so a call that
        // throws here still leaves the new device and UUIDs in place.
        if (connState instanceof ResetState) {
            dispatchState(new ConnectState());
        } else {
            LOG.error("MeldavexBLEComm state is not IdleState!");
            throw new IllegalStateException("MeldavexBLEComm state is not IdleState!");
        }
    }

    public void setEncryptor(FrameDecoder encryptor) {
        this.encryptor = encryptor;
    }

    public void setCipher(AltFrameDecoder cipher) {
        this.cipher = cipher;
    }

    @Override
    public void setRawListener(RawDataListener responseListener) {
        this.responseListener = responseListener;
    }

    /**
     * The task reads connState when it runs, not the argument, so if another transition is
     * recorded first, the newer state is the one handled.
     */
    public void dispatchState(final State bleConnState) {
        if (!transitionState(bleConnState)) {
            LOG.debug("setConnState bleConnState({}) failed!", bleConnState.getClass().getSimpleName());
        } else {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        LOG.debug("handle bleConnState({}) start...", connState.getClass().getSimpleName());
                        connState.handle(BleManager2.this, device);
                        LOG.debug("handle bleConnState({}) over...", connState.getClass().getSimpleName());
                    } catch (Exception e) {
                        LOG.warn("handle bleConnState exp!", e);
                    }
                }
            });
        }
    }

    /**
     * Only SpeedResp payloads are acted on: speed 1 sets the device's connection status to 0,
     * speed 0 is only logged, and any other value is logged as a warning.
     */
    public void onEvent(CardHolder holder) {
        LOG.debug("ActiveMeldavexResp got!");
        if (holder.getHandle() != null && holder.getHandle() instanceof SpeedResp) {
            SpeedResp speedResponse = (SpeedResp) holder.getHandle();
            LOG.info("Active ChangeBtSpeedCmdResp got!");
            if (speedResponse.getSpeed() == 1) {
                LOG.info("Active ChangeBtSpeedCmdResp : slow mode!");
                if (device != null) {
                    device.setConnStatus(0);
                }
            } else if (speedResponse.getSpeed() == 0) {
                LOG.info("Active ChangeBtSpeedCmdResp : Fast mode!");
            } else {
                LOG.warn("Active ChangeBtSpeedCmdResp : {} mode!", speedResponse.getSpeed());
            }
        }
    }

    /**
     * Runs under eventLock. A Bluetooth-on event that arrives while in RetryState dispatches a
     * ConnectState on the pool. Every CardKind event then compares the device's status with the
     * stored one. For example, a stored 0 and a device status of 1 lead to updateConnStatus(1).
     */
    public void onEvent(CardKind bleEvent) {
        synchronized (eventLock) {
            LOG.debug("MeldavexBLEComm GET BleEvnent: {}", bleEvent.getClass().getSimpleName());
            int deviceStatus;
            if (bleEvent instanceof BluetoothOnEvent && connState != null && connState instanceof RetryState) {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        dispatchState(new ConnectState());
                    }
                });
            }
            deviceStatus = getDeviceStatus();
            if (connStatus == deviceStatus) {
                LOG.info("same ConnStatus...");
                return;
            }
            updateConnStatus(deviceStatus);
        }
    }

    /**
     * Returns false when framing or writing throws, as well as when a write fails. The elapsed
     * time is measured from before framing.
     */
    @Override
    public boolean send(BleCommand<?> cmd) {
        boolean sendState = false;
        long sendStarted = SystemClock.elapsedRealtime();
        try {
            byte[] rawData = cmd.toFrame();
            sendState = sendBytes(rawData);
            if (sendState) {
                LOG.debug("send BaseMeldavexCmd succ!");
                LOG.trace("meldavexCmd({},{}) send cost time: {}", cmd.getCmdType(),
                        cmd.getSeq(), SystemClock.elapsedRealtime() - sendStarted);
            } else {
                LOG.warn("send BaseMeldavexCmd fail!");
            }
        } catch (Exception e) {
            LOG.warn("send BaseMeldavexCmd exp!", e);
        }

        return sendState;
    }

    /**
     * The receive buffer is cleared before writing, so the reply to this frame starts a fresh
     * reassembly. For a 45-byte frame, chunk 0 holds bytes 0–19, chunk 1 bytes 20–39, and chunk 2
     * bytes 40–44, because subarray clips at the end. The loop stops at i=2 since 60 ≥ 45. An
     * empty frame writes one empty chunk. The first failed write returns false, and earlier chunks
     * stay sent.
     */
    public boolean sendBytes(byte[] rawData) {
        boolean sendState;
        LOG.debug("send cmd to ble dev:{}", HexUtil.toHex(rawData));
        if (encryptor != null) {
            rawData = encryptor.decode(rawData);
            LOG.debug("send safe cmd to ble dev:{}", HexUtil.toHex(rawData));
        }
        resetReceiveBuffer();
        for (int i = 0; ; i++) {
            final byte[] safeHex = org.apache.commons.lang3.ArrayUtils.subarray(rawData, PACKET_SIZE * i, PACKET_SIZE * (i + 1));
            sendState = bleTransport.write(safeHex);
            if (!sendState) {
                return sendState;
            }
            if (PACKET_SIZE * (i + 1) >= rawData.length) {
                return sendState;
            }
        }
    }

    public void startTransport() {
        bleTransport.connect();
    }

    /**
     * After closing the transport, resumeConnection decides whether to check, retry or just post a
     * status check.
     */
    public void stop() {
        bleTransport.disconnect();
        bleTransport.close();
        resumeConnection();
    }

    public boolean isBluetoothOn() {
        return BluetoothUtils.isAdapterEnabled(bluetoothAdapter);
    }

    public State getConnState() {
        synchronized (connStateLock) {
            return connState;
        }
    }

        /**
         * Inner, not static, so its callbacks reach the manager's buffer and state methods
         * directly.
         */
        class BleConnCallbackImpl implements ConnectionCallback {
            @Override
            public void onConnected() {
                resetReceiveBuffer();
                LOG.info("BLE CONNECT OK!");
            }

            @Override
            public void onConnectFailed() {
                resetReceiveBuffer();
                resumeConnection();
            }

            @Override
            public void onRetry() {
                // Each retry creates a new Timer. After 500 ms, that timer's thread dispatches
                // HandShakeState and then posts a PairingEvent.
                Timer quickConnectTask = new Timer();
                quickConnectTask.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        dispatchState(new HandShakeState());
                        PairingEvent pairEvent = new PairingEvent();
                        de.greenrobot.event.EventBus.getDefault().post(pairEvent);
                    }
                }, 500);
            }
        }

        /**
         * Joins notification chunks into one response. In the first chunk, byte 3 is the direction
         * and byte 4 the length. A value of 0xFF in byte 4 means bytes 5 (low) and 6 (high) hold a
         * 16-bit length plus 7 header bytes. For example, 0xFF, 0x2C, 0x01 gives 300+7=307.
         * Otherwise the total is byte 4 plus 5; for example, 0x20 gives 37, which is met by chunks
         * of 20 and 17 bytes.
         */
        class ResponseHandler implements ResponseCallback {
            @Override
            public void onResponse(byte[] resHex) {
                LOG.debug("receive ble response:{}", HexUtil.toHex(resHex));
                if (org.apache.commons.lang3.ArrayUtils.isEmpty(receiveBuffer)) {
                    // A first chunk of fewer than 5 bytes is dropped and leaves the buffer empty,
                    // so the next chunk is treated as a new header.
                    if (resHex == null || resHex.length < 5) {
                        LOG.error("resHex for ble too short!!!");
                        return;
                    }
                    if (resHex[3] != (byte) 0x01) {
                        resetReceiveBuffer();
                        LOG.error("Resp for dev data dir error!");
                    }
                    if (resHex[4] == (byte) 0xFF) {
                        respLength = (((resHex[6] & 0xFF) << 8) | (resHex[5] & 0xFF)) + 7;
                    } else {
                        respLength = (resHex[4] & 0xFF) + 5;
                    }
                    receiveBuffer = resHex;
                } else {
                    receiveBuffer = org.apache.commons.lang3.ArrayUtils.addAll(receiveBuffer, resHex);
                }
                // An exact match delivers the response. Overshooting the promised length discards
                // everything collected. Anything shorter waits for more chunks.
                if (receiveBuffer.length == respLength) {
                    byte[] finalData = Arrays.copyOf(receiveBuffer, respLength);
                    LOG.debug("final resp from ble:{}", HexUtil.toHex(finalData));
                    resetReceiveBuffer();
                    // The cipher is applied to the whole reassembled response, not chunk by chunk.
                    if (cipher != null) {
                        finalData = cipher.decodeAlt(finalData);
                        LOG.debug("final safeToRaw resp from ble:{}", HexUtil.toHex(finalData));
                    }
                    if (responseListener != null) {
                        responseListener.onRawData(finalData);
                    }
                } else if (receiveBuffer.length > respLength) {
                    resetReceiveBuffer();
                    LOG.error("Resp for dev data more than len!");
                }
            }
        }

        /**
         * Does not touch the transport; stop does that. With work mode 1, this method posts a
         * CardInfo event; with any other mode, it marks the device's status as 0.
         */
        public void disconnect() {
            de.greenrobot.event.EventBus.getDefault().post(new ConnStatusCheckEvent());
            if (device != null) {
                if (device.getWorkMode() == 1) {
                    de.greenrobot.event.EventBus.getDefault().post(new CardInfo());
                } else {
                    device.setConnStatus(0);
                }
            }
        }

        /**
         * Undoes what setDevice copied into the transport, under the same lock.
         */
        public void clearDevice() {
            synchronized (deviceLock) {
                device = null;
                bleTransport.setServiceUuidStr(null);
                bleTransport.setDescriptorUuidStr(null);
                bleTransport.setCharacteristicUuids((HashSet) null);
                bleTransport.setServiceUuid((UUID) null);
                bleTransport.setDeviceMac((String) null);
            }
        }

        /**
         * Calls recordState directly, so the new ResetState is recorded but its handler is not
         * run. Exceptions are logged rather than thrown.
         */
        public void resetToIdle() {
            try {
                clearDevice();
                recordState(new ResetState());
            } catch (Exception e) {
                LOG.warn("resetToIdle exp!", e);
            }
        }

    @Override
    public int getState() {
        // Maps transport state 3 to 0 and every other transport state to 1.
        return bleTransport.getState() == 3 ? 0 : 1;
    }

    @Override
    public boolean isOtaMode() {
        // Requires a device to be set, since it is read without a null check.
        return device.isOtaMode();
    }

    public FrameDecoder getEncryptor() {
        return encryptor;
    }

    public AltFrameDecoder getCipher() {
        return cipher;
    }
}
