/*
 * Keeps one shared BandManager that talks to a Bluetooth LE wristband through BluetoothLeService.
 * Public calls check state, then write a characteristic or enable a notification, and return at
 * once. The answer arrives later as a broadcast to bandReceiver, which dispatches on the
 * characteristic UUID to finish that step or start the next one. Password login, chunked plan and
 * threshold writes, measurement, staged data sync and multi-file firmware upgrade all run this
 * way, as state machines driven by acknowledgements over shared fields. Calls must follow the
 * order initialize, connectDevice, sendPassword, since most operations require the connected and
 * authenticated flags.
 */
package com.cysavia.band.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cysavia.band.bean.BandInfo;
import com.cysavia.band.bean.ClockSettings;
import com.cysavia.band.bean.ConfigItem;
import com.cysavia.band.bean.FirmwareInfo;
import com.cysavia.band.bean.FirmwareList;
import com.cysavia.band.bean.HealthRecord;
import com.cysavia.band.bean.MeasureData;
import com.cysavia.band.bean.ReadingLimits;
import com.cysavia.band.bean.SportData;
import com.cysavia.band.ble.BleUtils;
import com.cysavia.band.ble.BleUuids;
import com.cysavia.band.ble.BluetoothLeService;
import com.cysavia.band.util.AscendingRankComparator;
import com.cysavia.band.util.CacheFileUtil;
import com.cysavia.band.util.ChecksumCalculator;
import com.cysavia.band.util.DateUtil;
import com.cysavia.band.util.DownloadUtil;
import com.cysavia.band.util.FileUtil;
import com.cysavia.band.util.NetworkUtil;
import com.cysavia.band.util.NumberUtil;
import com.cysavia.band.util.StringUtil;
import com.cysavia.band.util.http.HttpCallback;
import com.cysavia.band.util.http.HttpClient;
import com.cysavia.band.util.http.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能手环管理类<br/>
 * 实现了与手环设备的交互
 * 
 */
public class BandManager implements BandApi {

    private final String logTag = getClass().getSimpleName();

    /**
     * Created eagerly and returned by getInstance, so every caller shares the connection state,
     * buffers and callbacks held in the fields below.
     */
    private static final BandManager INSTANCE = new BandManager();

    /**
     * 当前SDK版本号
     * 
     */
    private static String currentSdkVer = "1.0";

    /**
     * Set by sendString and called from bandReceiver when the device-name write is acknowledged;
     * sendString itself reports -1 when the name is too long.
     */
    private WriteCallback writeCallback;

    /**
     * Obtained on the first initialize and reused afterwards; startScan and stopScan depend on it,
     * and initialize assigns it before the context, so a passed context check implies it is set.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Built in init, bound again by bandReceiver after a disconnect in auto-connect mode, and
     * cleared by release.
     */
    private Intent bluetoothLeIntent;

    private Context context;

    /**
     * Address handed to BluetoothLeService.connect once the binding completes; connectDevice sets
     * it before bindService so onServiceConnected can read it.
     */
    private String currentMac;

    /**
     * Created by each connectDevice and filled in piece by piece as name, info and battery replies
     * arrive. It also holds the password that is resent for silent re-login during firmware
     * updates. resetState sets it to null, so receiver branches that use it assume a live
     * connection.
     */
    private BandInfo bandInfo;

    private ScanCallback scanCallback;

    private ConnectionListener connectionListener;

    private PasswordCallback passwordCallback;

    private InfoCallback infoCallback;

    private ValidateCallback validateCallback;

    private BluetoothLeService bluetoothLeService;

    /**
     * 是否已连接设备
     * 
     */
    public volatile boolean connected = false;

    /**
     * 是否密码验证并成功连接
     * 
     */
    public volatile boolean authenticated = false;

    /**
     * Lets the extended battery reply be decoded only once per request; getBattery and the
     * device-info reply clear it before enabling the battery notification.
     */
    private boolean infoReceived = false;

    /**
     * Static and set by setDebug; when true, raw notifications are logged and every sync packet is
     * also appended to a log_ file.
     */
    private static boolean isDebugModel = false;

    /**
     * The first two data bytes of an advertisement's type 0x03 structure must equal these, or
     * onLeScan drops the device.
     */
    private static final byte[] HEAD_BIT_INBAND_ICT = {0x11, 0x23};

    /**
     * Bits of the parameters asked for in startMeasureData; parameter type n maps to bit 1 << (n -
     * 1), matching the measurement decoder.
     */
    private short requestMask = 0;

    /**
     * OR of the bits of readings received since startMeasureData; in wait mode, equality with
     * requestMask ends the wait before the 60 second timeout.
     */
    private short receiveMask = 0;

    /**
     * True for measureMode 1, where readings pile up in measureList and are delivered together;
     * false delivers and clears the list after each reading.
     */
    private boolean hasWaitPeriod = false;

    /**
     * Recreated by startMeasureData and set to null by stopMeasure; a reading that arrives while
     * it is null throws inside the receiver's try block and is only logged.
     */
    private List<MeasureData> measureList;

    private MeasureCallback measureCallback;

    private MeasureStartCallback measureStartCallback;

    private PlanCallback planCallback;

    private ThresholdCallback thresholdCallback;

    /**
     * One length-prefixed frame per ConfigItem, built by setThresholds and sent one per
     * acknowledgement by writeThresholdNext.
     */
    private byte[][] thresholdData;

    /**
     * The whole schedule frame from writePlan; its first two bytes hold the length of the text
     * after them, and writeScheduleNext sends it in 20-byte slices.
     */
    private byte[] planBytes;

    /**
     * Cursor shared by writeThresholdNext, where it counts frames, and writeScheduleNext, where it
     * counts bytes in steps of 20; a threshold write and a plan write therefore cannot be in
     * progress at the same time.
     */
    private short thresholdIndex = 0;

    /**
     * Frame count for thresholds, or byte length for a plan; zero makes both writers return at
     * once, which keeps acknowledgements of unrelated writes to these characteristics from doing
     * anything.
     */
    private short thresholdCount = 0;

    private SyncCallback syncCallback;

    /**
     * False while the next notification is the first of a stage and must be parsed as a header;
     * true while continuation bytes are collected. resetBuffers sets it to its argument, which
     * every call site passes as false.
     */
    private boolean syncHeaderReceived = false;

    /**
     * Set by sendSwstSyncAck so that the acknowledgement of the sync notification setup writes 1
     * to the sync control characteristic once.
     */
    private boolean syncSend = false;

    /**
     * Bytes 7 to 13 of the latest type 1 or 2 header; written to the file ahead of each stage, and
     * its first four bytes give the date for abnormal record times.
     */
    private byte[] syncHeader = new byte[7];

    /**
     * Lower bound for type 1 header times, recomputed by resetBuffers as three years before now; a
     * header at or before it, or later than now, aborts the stage.
     */
    private long minSyncTime = 0L;

    /**
     * Payload of the current stage; its 256 bytes cover the largest accepted stage length of 230.
     */
    private ByteBuffer syncBuffer;

    /**
     * Eight-byte records of a type 2 stage whose byte 3 lies between 61 and 254; only these are
     * written to the sync file.
     */
    private ByteBuffer normalBuffer;

    /**
     * The remaining type 2 records, which are decoded into MeasureData and passed to the sync
     * callback instead of being stored.
     */
    private ByteBuffer abnormalBuffer;

    private BatteryCallback batteryCallback;

    private UpgradeCallback upgradeCallback;

    private SportDataCallback sportDataCallback;

    /**
     * Copy of the firmware list, set only once every file has downloaded; nextUpdateFile takes
     * file names from its URLs in list order.
     */
    private List<FirmwareInfo> firmwareList;

    /**
     * 固件下载的次数
     * 
     */
    private int downFiremareModIndex = 0;

    /**
     * 是否处于更新状态
     * 
     */
    private boolean updateState = false;

    /**
     * 更新的总次数
     * 
     */
    private volatile int updateTotalCnt = 0;

    /**
     * 当前更新的次数
     * 
     */
    private int updateCrtCnt = 0;

    /**
     * 升级是否以开始
     * 
     */
    private boolean upgradeState = false;

    /**
     * 升级的文件名
     * 
     */
    private String upgradeFileName = "";

    /**
     * 有效的固件文件类型
     * 
     */
    private volatile int validCheckBandFileType = 0;

    /**
     * 当前待发送的固件数据帧
     * 
     */
    private volatile byte[] originalBackBytes = null;

    /**
     * Firmware bytes framed so far; divided by rmdLen for the progress percentage and reset
     * whenever a file starts, aborts or reaches its end.
     */
    private volatile int lastFrameBytesCnt = 0;

    /**
     * 固件文件长度
     * 
     */
    private volatile long rmdLen = 0L;

    /**
     * Stream over the cached firmware file, opened on the first next-frame request and closed at
     * end of file, on abort or when a new file starts.
     */
    private volatile FileInputStream fi = null;

    /**
     * Set by checkUpdate and cleared by init; upgradeFirmware throws until it is true.
     */
    private boolean firmwareVerified = false;

    /**
     * True from the last frame of a firmware file until the following time-sync acknowledgement.
     * While true, a disconnect rebinds the service, login resends the saved password, and most
     * user callbacks are held back.
     */
    private boolean isAutoConnect = false;

    /**
     * Last mode given to sendMode; the acknowledgement branch for the mode characteristic reads it
     * to choose the follow-up step.
     */
    private int connectMode = 0;

    /**
     * Path of the _doing.dat file now receiving sync data; renamed to the matching _done.dat name
     * when the final stage arrives.
     */
    private String currentFilePath = "";

    /**
     * Append stream for that file, opened on the first header of a sync and kept open across
     * stages until the final stage or an error.
     */
    private FileOutputStream syncOutStream;

    /**
     * Debug-only append stream that receives every raw sync packet; closed after each completed
     * stage.
     */
    private FileOutputStream bandSyncLogOutStream;

    /**
     * typeOneStage and typeTwoStage record whether the current header had data type 1 or 2; both
     * false means a stage without a time header whose records are parsed straight into
     * measurements.
     */
    private boolean typeOneStage = false;

    private boolean typeTwoStage = false;

    /**
     * Raised when a header is accepted and lowered when a sync finishes or fails.
     */
    private boolean permitSyncFlag = false;

    /**
     * Stage length from header bytes 0 and 1: the payload of this stage including its trailing
     * two-byte CRC; headers outside 3 to 230 are rejected.
     */
    private volatile int expectedDataLen = 0;

    /**
     * Bytes still to come in the whole sync, from header bytes 2 to 5; a stage whose
     * expectedDataLen - 2 equals it is the last one.
     */
    private volatile int remainDataLen = 0;

    /**
     * Denominator of progress reports, fixed by the first header of a sync, which reports the
     * largest remaining length, and cleared when the sync ends or fails.
     */
    private volatile int totalProgressLen = 0;

    /**
     * Numerator of progress reports; each completed CRC-checked stage adds expectedDataLen - 2.
     * Example: with a total of 1000, stages of 202 bytes each add 200, so progress reads 20, 40
     * and so on.
     */
    private volatile int hanzhengCrtProgressLen = 0;

    /**
     * Payload bytes of the current stage already stored in syncBuffer; the stage is complete when
     * this equals expectedDataLen.
     */
    private volatile int stageLen = 0;

    /**
     * Running byte count used only in the debug log; resetBuffers zeroes it for each stage.
     */
    private volatile int totalStageLen = 0;

    /**
     * Set by upgradeFirmware and sent with the firmware query in uploadDeviceInfo; an empty value
     * is sent while it is unset.
     */
    private String sessionId;

    /**
     * Main-looper handler created by init; message 0 delivers measureList to measureCallback. It
     * is null before init, so measurement calls need initialize first.
     */
    Handler handler = null;

    /**
     * Set by startMeasureData so that only the acknowledgement of its sample configuration write
     * enables measurement notifications.
     */
    private boolean waitingMeasure = false;

    /**
     * Posted 60 seconds after a wait-mode startMeasureData; when it fires, or when every requested
     * parameter arrives first, message 0 delivers whatever was collected.
     */
    private Runnable measureTimeout = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(measureTimeout);
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Parses each advertisement as a chain of length-type-data structures. The first structure is
     * skipped, except that its payload becomes the name when the system reports none. The loop
     * then walks the rest: a type 0x03 structure must begin with HEAD_BIT_INBAND_ICT, a type 0xFF
     * structure carries the serial number, and type 0 ends the walk. Any exception, such as a
     * record running past the array, drops the device silently.
     */
    @SuppressWarnings("deprecation")
    private BluetoothAdapter.LeScanCallback bluetoothLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] bytes) {
            try {
                int dataLength = bytes.length;
                String serialNumber = "";
                int dataPos = 0;
                int packetLen = bytes[dataPos++] & 0xFF;
                String name = device.getName();
                HealthRecord healthRecord = new HealthRecord();
                healthRecord.setName(name);
                healthRecord.setDeviceType(0);
                // Skips the first structure; dataPos now points at the length byte of the second
                // one.
                dataPos += packetLen;
                if (TextUtils.isEmpty(name)) {
                    // Without a system name, bytes 2 to packetLen of the first structure are
                    // decoded as UTF-8 and used as the name.
                    byte[] bs = BleUtils.subBytes(bytes, 2, packetLen + 1);
                    name = new String(bs, "UTF-8");
                    healthRecord.setName(name);
                }
                // Only the one fixed name compared here, ignoring case, gets device type 1; every
                // other name keeps type 0.
                if ((name).equalsIgnoreCase("iCT@BP")) {
                    healthRecord.setDeviceType(1);
                }
                // Each pass reads a length and a type, leaving dataPos on the data, which is
                // packetLen - 1 bytes long; the last line of the loop skips over it.
                while (dataPos < dataLength) {
                    packetLen = bytes[dataPos++] & 0xFF;
                    int packetType = bytes[dataPos++] & 0xFF;
                    if (packetType == 3) {
                        // Only the first two data bytes are compared, so a longer 16-bit UUID list
                        // still matches.
                        byte[] item3Byte = BleUtils.subBytes(bytes, dataPos, dataPos + packetLen - 1);
                        boolean isIctBand = true;
                        for (int i = 0; i < HEAD_BIT_INBAND_ICT.length; i++) {
                            if (item3Byte[i] != HEAD_BIT_INBAND_ICT[i]) {
                                isIctBand = false;
                                break;
                            }
                        }
                        if (!isIctBand) {
                            Log.w(getClass().getSimpleName(), new StringBuilder(name).append("不是demovendor设备")
                                    .toString());
                            return;
                        }
                    } else if (packetType == 0xFF) {
                        // The manufacturer data is turned into hex and parsed back as a base-16
                        // long, so bytes 00 00 01 2C give serial number 300. A zero value drops
                        // the device; a value above Long.MAX_VALUE throws and the outer catch
                        // drops it.
                        serialNumber = BleUtils.bytesToHex(BleUtils.subBytes(bytes, dataPos, dataPos + packetLen - 1));
                        String number16 = Long.valueOf(serialNumber, 16).toString();
                        if ("0".equals(number16) || TextUtils.isEmpty(number16)) {
                            Log.e("TAG", "serialNumber=0");
                            return;
                        }
                        serialNumber = number16;
                    } else if (packetType == 0) {
                        // Type 0 marks padding, so parsing stops here.
                        break;
                    }
                    dataPos += packetLen - 1;
                }
                Log.e(logTag, new StringBuilder(name).append(":").append(serialNumber).toString());
                healthRecord.setSerialNumber(serialNumber);
                healthRecord.setMacAddress(device.getAddress());
                healthRecord.setRssi(rssi);
                // Reported only once startScan has stored a callback; a device without a 0xFF
                // structure is reported with an empty serial number.
                if (null != scanCallback) {
                    scanCallback.discoveryICTBand(healthRecord);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Finishes connectDevice and the auto-connect rebind: once the service is bound it is
     * initialised and told to connect to currentMac, and GATT events then arrive through
     * bandReceiver.
     */
    private final ServiceConnection bandConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!bluetoothLeService.initialize()) {
                Log.e(logTag, "Unable to initialize Bluetooth");
            } else {
                // Automatically connects to the device upon successful start-up
                // initialization.
                bluetoothLeService.connect(currentMac);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bluetoothLeService.disconnect();
            Log.d(logTag, "onServiceDisconnected");
            bluetoothLeService = null;
        }
    };

    /**
     * Dispatcher for every GATT event broadcast by BluetoothLeService. Disconnects and connect
     * errors clear connected, service discovery sets it, write acknowledgements advance multi-step
     * writes by characteristic UUID, and data notifications are decoded per characteristic. The
     * whole body sits in one try block, so a malformed packet is logged and that event is dropped.
     */
    private BroadcastReceiver bandReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                final byte[] data = intent.getByteArrayExtra("com.cysavia.bandbluetooth.le.EXTRA_DATA");
                String uuid = intent.getStringExtra("com.cysavia.bandbluetooth.le.EXTRA_UUID");
                if (isDebugModel) {
                    if (data != null) {
                        Log.d(logTag, "Data->" + data.toString() + "  convert->"
                                + BleUtils.formatBytes(data, 0, data.length));
                    } else {
                        Log.d(logTag, "Data->null  convert->null");
                    }
                }
                // In auto-connect mode, which is switched on at the end of each firmware file, a
                // disconnect unbinds and binds the service again, reconnecting to currentMac, and
                // the listener is not told.
                if ("com.cysavia.bandbluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)
                        || BluetoothLeService.ACTION_GATT_CONNECTED_ERROR.equals(action)) {
                    connected = false;
                    // 自动连接时，断开后重新绑定服务
                    if (isAutoConnect) {
                        BandManager.this.context.unbindService(bandConnection);
                        BandManager.this.context.bindService(bluetoothLeIntent, bandConnection,
                                Context.BIND_AUTO_CREATE);
                        return;
                    }
                    if (null != connectionListener) {
                        connectionListener.connectedState(-1);
                    }
                } else if ("com.cysavia.bandbluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                    // In auto-connect mode login starts at once by enabling the auth-state
                    // notification; the saved password is sent when that setup is acknowledged.
                    connected = true;
                    if (isAutoConnect) {
                        enableNotify(BleUuids.PASSWORD_SERVICE, BleUuids.AUTH_STATE_CHARACTERISTIC); // 蓝牙认证，并且使能返回值
                        return;
                    }
                    if (null != connectionListener && !isAutoConnect) {
                        connectionListener.connectedState(BandStatus.SUCCESS);
                    }
                } else if ("com.cysavia.bandbluetooth.le.ACTION_DATA_WRT_SUCC".equals(action)) {
                    // A password write whose acknowledged value is anything but the reset value
                    // 0000 is followed by enabling the auth-state notification, through which the
                    // login result arrives.
                    if (!"0000".equals(BleUtils.bytesToText(data))
                            && BleUuids.PASSWORD_CHARACTERISTIC.toString().equals(uuid)) {
                        if (!isAutoConnect) {
                            enableNotify(BleUuids.PASSWORD_SERVICE, BleUuids.AUTH_STATE_CHARACTERISTIC); // 蓝牙认证，并且使能返回值
                        }
                    } else if (BleUuids.AUTH_STATE_CHARACTERISTIC.toString().equals(uuid)) {
                        // 自动连接时使用已保存的密码重新认证
                        if (isAutoConnect) {
                            // The auth-state acknowledgement matters only in auto-connect mode,
                            // where the password saved in bandInfo is sent again without a
                            // listener.
                            sendPassword(bandInfo.getPassword(), null);
                        }
                    } else if (BleUuids.DEVICE_NAME_CHARACTERISTIC.toString().equals(uuid)) {
                        // The new name is stored in bandInfo only when a sendString callback is
                        // present.
                        if (null != writeCallback) {
                            bandInfo.setName(new String(data, "UTF-8"));
                            writeCallback.onResult(0);
                        }
                    } else if (BleUuids.BATTERY_CHARACTERISTIC.toString().equals(uuid)) {
                        // Acknowledgement of the battery notification setup is followed by mode 4,
                        // a single write of 4 to the mode characteristic.
                        sendCommand(4);
                    }
                    // This second chain runs for every acknowledgement, independent of the first.
                    // A time-sync acknowledgement in auto-connect mode ends the silent re-login
                    // and starts the next firmware file, so the handshake is the step that resumes
                    // a multi-file upgrade.
                    if (BleUuids.TIME_SYNC_CHARACTERISTIC.toString().equals(uuid)) {// 手环同步时间Ack
                        if (isAutoConnect) {
                            Log.w(logTag, "isAutoConnect");
                            isAutoConnect = false;
                            nextUpdateFile();
                            return;
                        }
                    } else if (BleUuids.THRESHOLD_CHARACTERISTIC.toString().equals(uuid)) {// 阈值Ack
                        // Each threshold acknowledgement sends the next frame; after the last one
                        // writeThresholdNext reports 0.
                        writeThresholdNext();
                    } else if (BleUuids.PLAN_CHARACTERISTIC.toString().equals(uuid)) {// 方案Ack
                        // Each plan acknowledgement sends the next 20-byte slice of planBytes.
                        writeScheduleNext();
                    } else if (BleUuids.MODE_CHARACTERISTIC.toString().equals(uuid)) {// mode
                        // Follow-up depends on the mode last sent: 4 only logs, 2 (notification
                        // setup for sport data) is followed by mode 3, which writes 1, and 1
                        // reports success to startMeasure unless auto-connect is active.
                        if (4 == connectMode) {
                            Log.e(logTag, "连接完成1234567890");
                        } else if (2 == connectMode) {
                            sendCommand(3);
                        } else if (3 != connectMode && 1 == connectMode && !isAutoConnect
                                && null != measureStartCallback) {
                            measureStartCallback.onResult(BandStatus.SUCCESS);
                        }
                    } else if (BleUuids.SYNC_DATA_CHARACTERISTIC.toString().equals(uuid)) {// 手环同步命令ack
                        // Acknowledgement of the sync notification setup; writing 1 to the sync
                        // control characteristic follows once per sendSwstSyncAck.
                        if (syncSend) {
                            syncSend = false;
                            writeCharacteristic(BleUuids.SYNC_SERVICE, BleUuids.SYNC_CONTROL_CHARACTERISTIC,
                                    new byte[] {1});
                        }
                    } else if (BleUuids.UPGRADE_CHARACTERISTIC.toString().equals(uuid)) {// 手环升级开始标志
                        // The first upgrade acknowledgement, for the notification setup from
                        // upgradeStart, sends the start frame; upgradeState stops the
                        // acknowledgement of that frame from starting it again.
                        if (!upgradeState) {
                            upgradeState = true;
                            startUpgrade();
                        }
                    } else if (BleUuids.MEASURE_CONFIG_CHARACTERISTIC.toString().equals(uuid) && waitingMeasure) {
                        // Only the acknowledgement following startMeasureData enables the
                        // measurement notification.
                        waitingMeasure = false;
                        enableNotify(BleUuids.MEASURE_SERVICE, BleUuids.MEASURE_DATA_CHARACTERISTIC);
                    }

                } else if ("com.cysavia.bandbluetooth.le.ACTION_DATA_WRT_FAIL".equals(action)) {
                    Log.e(logTag, "写入错误" + uuid);
                } else if ("com.cysavia.bandbluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                    // A decimal value of 1 means the password was accepted. authenticated is
                    // cleared first, so any other value leaves the band unauthenticated. On
                    // success the time handshake is sent, which in auto-connect mode leads on to
                    // the next firmware file.
                    if (BleUuids.AUTH_STATE_CHARACTERISTIC.toString().equals(uuid) && data != null) {
                        authenticated = false;
                        int loginState = Integer.valueOf(BleUtils.bytesToDecimalString(data));
                        if (1 == loginState) {
                            authenticated = true;
                            bandInfo.setStatus("已连接");
                            if (null != passwordCallback && !isAutoConnect) {
                                passwordCallback.passwordAuthenticationState(BandStatus.SUCCESS);
                            }
                            sendHandshake();
                        } else {
                            if (null != passwordCallback && !isAutoConnect) {
                                passwordCallback.passwordAuthenticationState(-1);
                            }
                        }
                    } else {
                        Log.e(logTag, "data:" + data.length + "|dataContent:"
                                + BleUtils.bytesToHex(data));
                    }
                    // Device info is text split on |; fields 0, 1, 2, 4 and 5 are used and field 3
                    // is skipped. With fewer than six fields the index error falls into the catch,
                    // which keeps the first three fields and fills manufacturer and firmware
                    // version with fixed defaults.
                    if (BleUuids.DEVICE_INFO_CHARACTERISTIC.toString().equals(uuid)) { // 手环设备信息

                        String datastr = new String(data, "UTF-8");
                        try {
                            Log.e("TAG", "datastr:" + datastr);
                            if (!TextUtils.isEmpty(datastr)) {
                                String[] datastrArr = datastr.split("\\|");
                                bandInfo.setProductName(datastrArr[0]);
                                bandInfo.setHwVersion(datastrArr[1]);
                                bandInfo.setMaAppVersion(StringUtil.normalize(datastrArr[2]));
                                bandInfo.setManufacturer(datastrArr[4]);
                                bandInfo.setFirmwareVersion(datastrArr[5]);
                            } else {
                                // Empty info is reported as null, yet the battery request below
                                // still runs.
                                if (null != infoCallback && !isAutoConnect) {
                                    infoCallback.onInfo(null);
                                }
                            }

                        } catch (Exception e) {
                            try {
                                // 缺少厂家编号与版本号时使用默认值
                                String[] datastrArr = datastr.split("\\|");
                                bandInfo.setProductName(datastrArr[0]);
                                bandInfo.setHwVersion(datastrArr[1]);
                                bandInfo.setMaAppVersion(StringUtil.normalize(datastrArr[2]));
                                bandInfo.setManufacturer("DemoVendor");
                                bandInfo.setFirmwareVersion("1.0");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            e.printStackTrace();
                        }

                        // Clearing infoReceived and enabling the battery notification fetches the
                        // remaining version fields; infoCallback is called again, with complete
                        // data, from the battery branch.
                        infoReceived = false;
                        enableNotify(BleUuids.DEVICE_INFO_SERVICE, BleUuids.BATTERY_CHARACTERISTIC); // 读取电池电量

                    } else if (BleUuids.SYNC_DATA_CHARACTERISTIC.toString().equals(uuid) && null != data) {// 数据同步
                        try {
                            if (isDebugModel) {
                                final String filePath =
                                        FileUtil.getMonitorDirectory(BandManager.this.context);
                                String tempFileName =
                                        "_" + bandInfo.getSerialNumber()
                                                + ".dat";
                                if (bandSyncLogOutStream == null) {
                                    bandSyncLogOutStream =
                                            new FileOutputStream(filePath + File.separator + "log_"
                                                    + tempFileName, true);
                                }
                                bandSyncLogOutStream.write(data);
                            }
                            if (!syncHeaderReceived) {
                                Log.e(logTag, "有同步数据头过来-DATA_SYNC_DATA_CHA_UUID－>"
                                        + BleUtils.bytesToHex(data) + "长度是：" + data.length);
                                byte[] temp = BleUtils.subBytes(data, 0, 2); // 数据包长度
                                expectedDataLen = BleUtils.bytesToShort(temp);
                                // A stage length outside 3 to 230, or a remaining length shorter
                                // than this stage's data, means the packet is not a valid header:
                                // the buffers are reset, the packet is ignored and nothing is
                                // acknowledged.
                                if (expectedDataLen < 3 || expectedDataLen > 230) {
                                    resetBuffers(false);
                                    return;
                                }
                                byte[] temp1 = BleUtils.subBytes(data, 2, 6); // 剩余总长度
                                remainDataLen = BleUtils.bytesToInt(temp1);
                                if (remainDataLen < expectedDataLen - 2) {
                                    resetBuffers(false);
                                    return;
                                }
                                byte[] temp2 = BleUtils.subBytes(data, 6, 7); // 数据类型
                                syncHeaderReceived = true;
                                permitSyncFlag = true;

                                // Type 1: the BCD time from the header names the file, giving each
                                // time its own _serial_millis file; a time no later than three
                                // years ago, or later than now, aborts the stage.
                                if ((temp2[0] & 0xff) == 0x01) {
                                    typeOneStage = true;
                                    typeTwoStage = false;
                                    final String filePath =
                                            FileUtil.getMonitorDirectory(BandManager.this.context);
                                    String timeStr =
                                            DateUtil.formatBcdDateTime(BleUtils.subBytes(data, 7, 14));
                                    long dateTime = DateUtil.parseDateTimeToMillis(timeStr);
                                    String tempFileName;
                                    // 判断同步时间是否为合法的
                                    if (dateTime > minSyncTime
                                            && dateTime <= System.currentTimeMillis()) {
                                        tempFileName =
                                                "_" + bandInfo.getSerialNumber() + "_"
                                                        + dateTime;
                                    } else {
                                        resetBuffers(false);
                                        return;
                                    }
                                    String tempCommonFileName =
                                            filePath + File.separator + tempFileName;
                                    // The file is opened once per sync. An existing _done.dat of
                                    // the same name is renamed back to _doing.dat and appended to,
                                    // so a repeated sync extends the file rather than replacing
                                    // it.
                                    if (syncOutStream == null) {
                                        File tmpFile =
                                                new File(tempCommonFileName + "_done.dat");
                                        if (tmpFile.exists()) {
                                            tmpFile.renameTo(new File(tempCommonFileName + "_doing.dat"));
                                        }
                                        currentFilePath = tempCommonFileName + "_doing.dat";
                                        syncOutStream =
                                                new FileOutputStream(currentFilePath, true);
                                    }
                                    // Every stage is stored as four # bytes, the seven header
                                    // bytes, then its payload; readSyncFrame relies on this layout
                                    // to split the file again.
                                    byte[] typeOneHead = new byte[] {'#', '#', '#', '#'};
                                    syncOutStream.write(typeOneHead);
                                    // Only the first header of a sync, which reports the largest
                                    // remaining length, sets the progress total; later headers
                                    // report less and leave it unchanged.
                                    if (totalProgressLen <= remainDataLen) {
                                        totalProgressLen = remainDataLen;
                                        hanzhengCrtProgressLen = 0;
                                    }
                                    syncHeader = BleUtils.subBytes(data, 7, 14); // 同步头
                                    syncOutStream.write(syncHeader);
                                    // A header notification holds data.length - 15 payload bytes,
                                    // which is 5 for a 20-byte packet; the result passes through a
                                    // short cast.
                                    stageLen = (short) (data.length - 15);
                                    totalStageLen += stageLen;
                                    BleUtils.subBytes(data, 15, 20);
                                    syncBuffer.put(data, 15, stageLen);
                                } else if ((temp2[0] & 0xff) == 0x02) {
                                    typeOneStage = false;
                                    typeTwoStage = true;
                                    final String filePath =
                                            FileUtil.getMonitorDirectory(BandManager.this.context);
                                    String tempFileName =
                                            "_" + bandInfo.getSerialNumber();
                                    String tempCommonFileName =
                                            filePath + File.separator + tempFileName;
                                    if (syncOutStream == null) {

                                        File tmpFile =
                                                new File(tempCommonFileName + "_new_done.dat");
                                        if (tmpFile.exists()) {
                                            tmpFile.renameTo(new File(tempCommonFileName + "_new_doing.dat"));
                                        }
                                        currentFilePath = tempCommonFileName + "_new_doing.dat";
                                        syncOutStream =
                                                new FileOutputStream(currentFilePath, true);
                                    }
                                    byte[] typeOneHead = new byte[] {'#', '#', '#', '#'};
                                    syncOutStream.write(typeOneHead);
                                    if (totalProgressLen <= remainDataLen) {
                                        totalProgressLen = remainDataLen;
                                        hanzhengCrtProgressLen = 0;
                                    }
                                    syncHeader = BleUtils.subBytes(data, 7, 14); // 同步头
                                    syncOutStream.write(syncHeader);
                                    stageLen = (short) (data.length - 15);
                                    totalStageLen += stageLen;
                                    syncBuffer.put(data, 15, stageLen);
                                } else {
                                    // Any other type has no time header, so payload starts at byte
                                    // 6 and a 20-byte packet contributes 14 bytes.
                                    typeOneStage = false;
                                    typeTwoStage = false;
                                    stageLen = (short) (data.length - 6);
                                    totalStageLen += stageLen;
                                    syncBuffer.put(data, 6, stageLen);
                                }
                            } else { // 手环已经接受完同步头了
                                Log.e(logTag, "有同步数据过来-DATA_SYNC_DATA_CHA_UUID－>"
                                        + BleUtils.bytesToHex(data) + "长度是：" + data.length);
                                // Continuation packets add 20 bytes, or exactly the missing count
                                // on the last one. Example with expected 52 after a 5-byte header
                                // packet: 47 missing, add 20 to reach 25; 27 missing, add 20 to
                                // reach 45; 7 missing, add 7 to reach 52, completing the stage.
                                if (expectedDataLen - stageLen <= 20) {
                                    int temp1 = expectedDataLen - stageLen;
                                    stageLen += (short) temp1;
                                    totalStageLen += (short) temp1;
                                    syncBuffer.put(data, 0, temp1);
                                } else {
                                    stageLen += 20;
                                    totalStageLen += 20;
                                    syncBuffer.put(data, 0, data.length);
                                }

                            }
                            if (stageLen == expectedDataLen && expectedDataLen > 0) {
                                if (!typeOneStage) {
                                    if (typeTwoStage) {
                                        // Type 2: the last two stored bytes are the CRC-16 of
                                        // everything before them. On a mismatch the stage is
                                        // dropped and sendSwstSyncAck sets up the sync
                                        // notification again, which leads to another start write.
                                        byte[] tmpBuffer = syncBuffer.array();
                                        byte[] crc16 =
                                                BleUtils.subBytes(tmpBuffer, syncBuffer.position() - 2,
                                                        syncBuffer.position());
                                        short crc16tmp = BleUtils.bytesToShort(crc16);
                                        short currentCrc16 =
                                                ChecksumCalculator.toCrc16(ChecksumCalculator.update(0,
                                                        tmpBuffer, syncBuffer.position() - 2));
                                        if (currentCrc16 != crc16tmp) {
                                            Log.e(logTag, "crc6　校验失败!  传输crc16值："
                                                    + crc16tmp + "计算crc16值：" + currentCrc16);
                                            resetBuffers(false);
                                            sendSwstSyncAck(true);
                                            return;
                                        }
                                        Log.d(logTag, "crc6　校验成功!  传输crc16值："
                                                + crc16tmp + "计算crc16值：" + currentCrc16);
                                        // 每8字节一条记录，按第4字节区分正常数据与异常数据
                                        int tmpStart = 0;
                                        // The checked body is a run of 8-byte records; byte 3
                                        // between 61 and 254 marks a record for the file, any
                                        // other value a record decoded below as a measurement.
                                        while (tmpStart < syncBuffer.position() - 2) {
                                            byte[] itemData =
                                                    BleUtils.subBytes(tmpBuffer, tmpStart, tmpStart + 8);
                                            tmpStart += 8;
                                            if ((itemData[3] & 0xFF) > 60
                                                    && (itemData[3] & 0xFF) < 0xFF) {
                                                normalBuffer.put(itemData);
                                                continue;
                                            }
                                            abnormalBuffer.put(itemData);
                                        }
                                        if ((abnormalBuffer != null)
                                                && (abnormalBuffer.position() > 0)) {
                                            byte[] byteBuffer = abnormalBuffer.array();
                                            int tmpLen = abnormalBuffer.position();
                                            int itemStart = 0;
                                            List<MeasureData> list =
                                                    new ArrayList<MeasureData>();
                                            byte[] staticData =
                                                    BleUtils.subBytes(syncHeader, 0, 4);
                                            // Each record: bytes 0-2 time of day, byte 3 parameter
                                            // type, byte 5 value; bytes 4, 6 and 7 are not read.
                                            // The time is joined with the first four header bytes
                                            // as the date. Type 51 is skipped, and type n becomes
                                            // measure type 1 << (n - 1), so type 3 gives 4.
                                            while (itemStart < tmpLen) {
                                                byte[] dateTime =
                                                        BleUtils.subBytes(byteBuffer, itemStart,
                                                                itemStart + 3);
                                                itemStart += 3;
                                                byte[] type =
                                                        BleUtils.subBytes(byteBuffer, itemStart,
                                                                itemStart + 1);
                                                int valuePos = itemStart + 1 + 1;
                                                byte[] value =
                                                        BleUtils.subBytes(byteBuffer, valuePos,
                                                                valuePos + 1);
                                                itemStart = valuePos + 1 + 1 + 1;
                                                // 83数据中的厂家手环 标志
                                                if ((type[0] & 0xff) != 51) {
                                                    MeasureData measureData = new MeasureData();
                                                    measureData
                                                            .setMeasureType(1 << (type[0] & 0xff) - 1); // 参数类型
                                                    measureData.setTime(DateUtil
                                                            .parseDateTimeToSecondsValue(DateUtil
                                                                    .formatBcdDateTimeSplit(staticData,
                                                                            dateTime)));
                                                    measureData.setValue(Double.valueOf(value[0] & 0xFF));
                                                    measureData.setSourceType(1);
                                                    measureData.setRemark("");
                                                    measureData.setFlagA(1);
                                                    measureData.setUnitCode(1);
                                                    measureData.setState(0);
                                                    measureData.setConfidence(100);
                                                    measureData.setDeviceId(bandInfo
                                                            .getSerialNumber());
                                                    measureData.setDuration(0d);
                                                    list.add(measureData);
                                                }

                                            }
                                            // Decoded records reach the callback with status 0 and
                                            // the list; stored records are reported below with
                                            // status 1 and no list.
                                            if (!list.isEmpty()) {
                                                if (null != syncCallback) {
                                                    syncCallback.onSyncProgress(0, list,
                                                            hanzhengCrtProgressLen, totalProgressLen,
                                                            "数据同步中……");
                                                }
                                                list.clear();
                                            }
                                        }
                                        if ((normalBuffer != null)
                                                && (normalBuffer.position() > 0)) {
                                            syncOutStream.write(normalBuffer.array(), 0,
                                                    normalBuffer.position());

                                            if (syncCallback != null) {
                                                syncCallback.onSyncProgress(1, null,
                                                        hanzhengCrtProgressLen, totalProgressLen,
                                                        "数据同步中……");
                                            }
                                        }
                                        // 更新进度显示
                                        hanzhengCrtProgressLen += (expectedDataLen - 2);
                                        int process =
                                                (int) (hanzhengCrtProgressLen * 100f / totalProgressLen);
                                        // Final stage when its length without the CRC equals the
                                        // remaining length: the file is closed and renamed from
                                        // _new_doing.dat to _new_done.dat, progress is cleared,
                                        // and collectSyncFiles splits every _new_done.dat into
                                        // per-record files before status 0 is reported.
                                        if (expectedDataLen - 2 == remainDataLen) {
                                            if (syncOutStream != null) {
                                                syncOutStream.close();
                                                syncOutStream = null;
                                                File file = new File(currentFilePath);
                                                String tmpString =
                                                        currentFilePath.replace("_doing.dat",
                                                                "_done.dat");
                                                file.renameTo(new File(tmpString));
                                            }
                                            if (syncCallback != null) {
                                                syncCallback.onSyncProgress(1, null,
                                                        hanzhengCrtProgressLen, totalProgressLen,
                                                        "数据同步完成，开始解析文件数据……");
                                            }
                                            totalProgressLen = 0;
                                            hanzhengCrtProgressLen = 0;
                                            collectSyncFiles();
                                            if (null != syncCallback) {
                                                syncCallback.onSyncStatus(0);
                                            }
                                            permitSyncFlag = false;
                                        }
                                    } else {
                                        // Headerless stage: records are turned straight into
                                        // measurements and nothing is stored. There is no CRC
                                        // check, and progress grows by the full stage length.
                                        int remainLen = remainDataLen;
                                        int dataLen = expectedDataLen;
                                        byte[] bandBuffer = syncBuffer.array();
                                        int position = syncBuffer.position();
                                        hanzhengCrtProgressLen += dataLen;
                                        if ((int) (hanzhengCrtProgressLen * 100f / totalProgressLen) <= 100) {
                                            if (syncCallback != null) {
                                                syncCallback.onSyncProgress(1, null,
                                                        hanzhengCrtProgressLen, totalProgressLen,
                                                        "数据同步中……");
                                            }
                                        } else {
                                            Log.e(logTag, "SHOW_PROGRESS_BAND progress > 100");
                                        }
                                        List<MeasureData> list = new ArrayList<MeasureData>();
                                        // 记录格式：7字节时间|1字节类型|1字节标志|值|#
                                        int itemStart = 0;
                                        // Record layout: 7-byte BCD time, type byte, flag byte,
                                        // then ASCII value ending in #. Example: type 2, flag 1,
                                        // value 98# gives measure type 2, value 98.0, source type
                                        // 2. Type 255 becomes a marker with measure type 255 and
                                        // value 0. Type 51, type 1, empty values and times below
                                        // zero or over 60 seconds ahead are dropped.
                                        while (itemStart < position) {
                                            byte[] bTime = BleUtils.subBytes(bandBuffer, itemStart, itemStart + 7);
                                            itemStart += 7;
                                            byte[] bType = BleUtils.subBytes(bandBuffer, itemStart, itemStart + 1);
                                            int flagPos = itemStart + 1;
                                            byte[] bFlag = BleUtils.subBytes(bandBuffer, flagPos, flagPos + 1);
                                            int valueStart = itemStart = flagPos + 1;
                                            for (; itemStart < position && bandBuffer[itemStart] != 35; itemStart++) {
                                            }
                                            byte[] bValue = BleUtils.subBytes(bandBuffer, valueStart, itemStart);
                                            itemStart++;
                                            if ((bType[0] & 0xff) != 255) {
                                                if ((bType[0] & 0xff) != 51) {
                                                    MeasureData measureData = new MeasureData();
                                                    int bodyParId = 1 << (bType[0] & 0xff) - 1;
                                                    measureData.setMeasureType(bodyParId);
                                                    String valueStr = BleUtils.bytesToText(bValue);
                                                    if (TextUtils.isEmpty(valueStr)) {
                                                        Log.e("TAG", "数据为空：bodyParId＝" + bodyParId
                                                                + "|bTime=" + bTime + "|bFlag=" + bFlag);
                                                        continue;
                                                    }
                                                    measureData.setValue(Double.valueOf(valueStr));
                                                    if (bodyParId != 1) {
                                                        if ((bFlag[0] & 0xff) == 0) {
                                                            measureData.setSourceType(1);
                                                        } else {
                                                            measureData.setSourceType(2);
                                                        }
                                                        measureData.setTime(DateUtil
                                                                .parseDateTimeToSecondsValue(DateUtil
                                                                        .formatBcdDateTime(bTime)));
                                                        measureData.setRemark("");
                                                        measureData.setFlagA(1);
                                                        measureData.setUnitCode(1);
                                                        measureData.setState(0);
                                                        measureData.setConfidence(100);
                                                        measureData.setDeviceId(bandInfo.getSerialNumber());
                                                        measureData.setDuration(0d);
                                                        // 过滤无效时间（允许比当前时间晚60秒以内）
                                                        if (measureData.getMeasureType() >= 0
                                                                && !(measureData.getTime() < 0.0)
                                                                && !(measureData.getTime() > System
                                                                        .currentTimeMillis() / 1000.0 + 60.0)) {
                                                            list.add(measureData);
                                                        }
                                                    }
                                                }
                                            } else {
                                                MeasureData measureData = new MeasureData();
                                                measureData.setMeasureType(255);
                                                measureData.setValue(Double.valueOf(0.0));
                                                measureData.setSourceType(2);
                                                measureData.setTime(DateUtil
                                                        .parseDateTimeToSecondsValue(DateUtil
                                                                .formatBcdDateTime(bTime)));
                                                measureData.setRemark("");
                                                measureData.setFlagA(1);
                                                measureData.setUnitCode(1);
                                                measureData.setState(0);
                                                measureData.setConfidence(100);
                                                measureData.setDeviceId(bandInfo.getSerialNumber());
                                                measureData.setDuration(0d);
                                                list.add(measureData);
                                            }
                                        }
                                        permitSyncFlag = false;
                                        if (!list.isEmpty()) {
                                            if (null != syncCallback) {
                                                syncCallback.onSyncProgress(0, list,
                                                        hanzhengCrtProgressLen, totalProgressLen,
                                                        "数据同步中……");
                                            }
                                            list.clear();
                                        }
                                        // A remaining length equal to this stage's length means it
                                        // was the last stage, so status 0 is reported.
                                        if (remainLen == dataLen) {
                                            permitSyncFlag = false;
                                            if (null != syncCallback) {
                                                syncCallback.onSyncStatus(0);
                                            }
                                        }
                                    }
                                } else {
                                    // Type 1: the CRC is checked as for type 2, then the whole
                                    // stage, its two CRC bytes included, is appended to the file.
                                    byte[] tmpBuffer = syncBuffer.array();
                                    byte[] crc16 =
                                            BleUtils.subBytes(tmpBuffer,
                                                    syncBuffer.position() - 2,
                                                    syncBuffer.position());
                                    short crc16tmp = BleUtils.bytesToShort(crc16);
                                    short currentCrc16 =
                                            ChecksumCalculator.toCrc16(ChecksumCalculator.update(0,
                                                    tmpBuffer, syncBuffer.position() - 2));
                                    if (currentCrc16 != crc16tmp) {
                                        Log.e(logTag, "crc6　校验失败!  传输crc16值："
                                                + crc16tmp + "计算crc16值：" + currentCrc16);
                                        resetBuffers(false);
                                        sendSwstSyncAck(true);
                                        return;
                                    }
                                    Log.d(logTag, "crc6　校验成功!  传输crc16值："
                                            + crc16tmp + "计算crc16值：" + currentCrc16);
                                    syncOutStream.write(tmpBuffer, 0, syncBuffer.position());
                                    hanzhengCrtProgressLen += (expectedDataLen - 2);
                                    int process =
                                            (int) (hanzhengCrtProgressLen * 100f / totalProgressLen);
                                    // Final type 1 stage: the file is closed and renamed to
                                    // _done.dat before collectSyncFiles runs; between stages only
                                    // progress below 100 is reported.
                                    if (expectedDataLen - 2 == remainDataLen) {
                                        if (syncOutStream != null) {
                                            syncOutStream.close();
                                            syncOutStream = null;
                                        }
                                        if (syncCallback != null) {
                                            syncCallback.onSyncProgress(1, null,
                                                    hanzhengCrtProgressLen, totalProgressLen,
                                                    "数据同步完成，开始解析文件数据……");
                                        }
                                        totalProgressLen = 0;
                                        hanzhengCrtProgressLen = 0;
                                        permitSyncFlag = false;

                                        File file = new File(currentFilePath);
                                        String tmpString =
                                                currentFilePath.replace("_doing.dat",
                                                        "_done.dat");
                                        file.renameTo(new File(tmpString));
                                        collectSyncFiles();
                                        if (null != syncCallback) {
                                            syncCallback.onSyncStatus(0);
                                        }
                                    } else if (process < 100 && syncCallback != null) {
                                        // 只更新UI进度
                                        syncCallback.onSyncProgress(1, null,
                                                hanzhengCrtProgressLen, totalProgressLen,
                                                "数据同步中……");
                                    }
                                }
                                if (isDebugModel) {
                                    bandSyncLogOutStream.close();
                                    bandSyncLogOutStream = null;
                                    Log.e(logTag, "数据同步，一次完成！crtDataLen="
                                            + expectedDataLen + "|crtStageLen=" + stageLen
                                            + "|crtTotalLen=" + totalStageLen + "|remainDataLen="
                                            + remainDataLen + "|hanZhengCrtLen="
                                            + hanzhengCrtProgressLen + "|hanZhengTotalLen="
                                            + totalProgressLen);
                                }
                                // Writing the stage length to the stage characteristic
                                // acknowledges the stage; resetBuffers then makes the next
                                // notification be read as a header.
                                writeStageLength(stageLen);
                                resetBuffers(false);
                            }

                        } catch (Exception e) {
                            // Any exception in the sync path, such as a file error or a buffer
                            // overflow, abandons the whole sync: the file is closed but keeps its
                            // _doing.dat name, progress is cleared and status -1 reported.
                            resetBuffers(false);
                            if (syncOutStream != null) {
                                try {
                                    syncOutStream.close();
                                } catch (IOException ioe) {
                                    ioe.printStackTrace();
                                }
                                syncOutStream = null;
                            }
                            totalProgressLen = 0;
                            hanzhengCrtProgressLen = 0;
                            permitSyncFlag = false;
                            e.printStackTrace();
                            if (null != syncCallback) {
                                syncCallback.onSyncStatus(-1);
                            }
                        }
                    } else if (BleUuids.MEASURE_DATA_CHARACTERISTIC.toString().equals(uuid)) {// 测量数据同步
                        try {
                            short larr = BleUtils.bytesToShort(BleUtils.subBytes(data, 0, 2));
                            byte[] bytess = BleUtils.subBytes(data, 2, larr + 2);
                            MeasureData measure = new MeasureData();
                            byte[] time = BleUtils.subBytes(bytess, 0, 7); // 时间
                            byte[] type = BleUtils.subBytes(bytess, 7, 8);// 参数类型
                            BleUtils.subBytes(bytess, 8, 9);
                            int j = 9;
                            while (j < larr && bytess[j] != 0x23) {
                                j++;
                            }
                            byte[] values = BleUtils.subBytes(bytess, 9, j);// 值
                            int bodyparameter = 1 << (type[0] & 0xff) - 1;
                            measure.setTime(DateUtil.parseDateTimeToSecondsValue(DateUtil.formatBcdDateTime(time)));
                            measure.setMeasureType(bodyparameter);
                            measure.setSourceType(0x10);
                            String str = BleUtils.bytesToText(values);
                            Log.i(logTag, "values--" + str);
                            measure.setValue(Double.valueOf(str));
                            Log.i(logTag, "Double.valueOf(values)--" + Double.valueOf(str));
                            measure.setFlagA(2);
                            measure.setUnitCode(1);
                            measure.setState(0);
                            measure.setConfidence(100);
                            measureList.add(measure);
                            // Without a wait period each reading is reported alone; in wait mode
                            // readings keep collecting and are delivered early through the handler
                            // once the received bits equal the requested ones. Example: mask 5 is
                            // complete after types 1 and 3.
                            receiveMask = (short) (bodyparameter | receiveMask);
                            if (!hasWaitPeriod) {
                                if (null != measureCallback) {
                                    measureCallback.measureDatas(measureList);
                                    measureList.clear();
                                }
                            } else if (receiveMask == requestMask) {
                                handler.removeCallbacks(measureTimeout);
                                handler.sendEmptyMessage(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (BleUuids.BATTERY_CHARACTERISTIC.toString().equals(uuid)) {// 获取电池电量
                        // Byte 0 is the battery level. A longer reply, decoded once per request
                        // thanks to infoReceived, carries version fields that are merged into
                        // bandInfo.
                        int batteryLevel =
                                Integer.valueOf(BleUtils.bytesToDecimalString(BleUtils.subBytes(
                                        data, 0, 1)));
                        bandInfo.setBatteryLevel(batteryLevel);
                        if (null != batteryCallback && !isAutoConnect) {
                            batteryCallback.onBattery(batteryLevel);
                        }
                        if (!infoReceived && data.length > 1) {
                            Log.e(logTag,
                                    "BleConst.DEVICE_INFO_ELECTRONIC_QUANTITY_UUID.toString().equals(uuid)"
                                            + new String(data, "UTF-8"));
                            infoReceived = true;

                            byte[] miDatas = BleUtils.decodeBytes(data);// 解码
                            byte[] sysBytes = new byte[2];
                            int pos = 0;
                            // A decoded reply longer than 13 bytes has a two-byte protocol version
                            // at bytes 1-2 and version fields from byte 3; otherwise fields start
                            // at byte 0 and both version bytes stay 0, which passes the check
                            // below.
                            if (miDatas.length > 13) {// 判定新的协议版本
                                pos = 3;
                                sysBytes = BleUtils.subBytes(miDatas, 1, 3);
                            }

                            // Protocol versions with both bytes at most 2 are accepted; a higher
                            // one shows a toast asking for a newer SDK, but decoding continues.
                            if ((sysBytes[0] & 0xff) <= 2 && (sysBytes[1] & 0xff) <= 2) {
                                if ((sysBytes[0] & 0xff) < 0 || (sysBytes[1] & 0xff) < 0) {
                                    Toast.makeText(BandManager.this.context, "此SDK版本不兼容此协议版本，请升级设备固件版本.",
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(BandManager.this.context, "此SDK版本不兼容此协议版本，请升级SDK.",
                                        Toast.LENGTH_LONG).show();
                            }

                            // Four 3-byte text versions follow in this order: mbSd, mbBoot, mbApp,
                            // maBoot.
                            byte[] mbSdBytes = BleUtils.subBytes(miDatas, pos, pos + 3);
                            String mbSdVersion =
                                    StringUtil.normalize(new String(mbSdBytes, "UTF-8"));
                            pos += 3;
                            byte[] mbBootBytes = BleUtils.subBytes(miDatas, pos, pos + 3);
                            String mbBootVersion =
                                    StringUtil.normalize(new String(mbBootBytes, "UTF-8"));
                            pos += 3;
                            byte[] mbAppBytes = BleUtils.subBytes(miDatas, pos, pos + 3);
                            String mbAppVersion =
                                    StringUtil.normalize(new String(mbAppBytes, "UTF-8"));
                            pos += 3;
                            byte[] maBootBytes = BleUtils.subBytes(miDatas, pos, pos + 3);
                            String maBootVersion =
                                    StringUtil.normalize(new String(maBootBytes, "UTF-8"));
                            bandInfo.setMaBootVersion(maBootVersion);
                            bandInfo.setMbAppVersion(mbAppVersion);
                            bandInfo.setMbBootVersion(mbBootVersion);
                            bandInfo.setMbSdVersion(mbSdVersion);
                            if (null != infoCallback) {
                                infoCallback.onInfo(bandInfo);
                            }
                            // Sending the versions to the server starts the firmware check and the
                            // download chain in uploadDeviceInfo.
                            uploadDeviceInfo();
                        }
                    } else if (BleUuids.UPGRADE_CHARACTERISTIC.toString().equalsIgnoreCase(uuid)
                            && null != data) {// 固件重定向
                        // Upgrade notification: byte 2 equal to 3 is a frame request. Byte 3 of 2
                        // asks for the next frame and 3 for the same frame again; any other value
                        // closes the stream and reports -1.
                        byte[] updataBand = BleUtils.subBytes(data, 2, 3);
                        if (updataBand[0] == 3) {
                            byte[] bandState = BleUtils.subBytes(data, 3, 4);
                            Log.e(logTag, "readyByte=" + bandState[0]);
                            if (bandState[0] != 2 && bandState[0] != 3) {// 重新升级
                                if (fi != null) {
                                    fi.close();
                                }
                                fi = null;
                                originalBackBytes = null;
                                lastFrameBytesCnt = 0;
                                if (null != upgradeCallback) {
                                    upgradeCallback.onStatus(-1);
                                }
                            } else {// 继续升级
                                writeFirmwareChunk(bandState[0]);
                            }
                        }

                    } else if (BleUuids.MODE_CHARACTERISTIC.toString().equals(uuid) && data != null) {// 运动数据
                        try {
                            // Sport data shares the mode characteristic; only packets whose first
                            // byte is 0 are parsed.
                            int t = Integer.valueOf(String.valueOf(BleUtils.subBytes(data, 0, 1)[0] & 0xFF));
                            if (t == 0) {// 连续运动曲线
                                // Records run from byte 2 to the length in bytes 0-1 plus 2: one
                                // ASCII digit for the kind, then the value up to #. Example: 1,
                                // 5000, # sets 5000 steps; kind 2 is calories and kind 3 distance,
                                // read as a double.
                                int bytpLen =
                                        BleUtils.bytesToShort(BleUtils.subBytes(data, 0, 2)) + 2;
                                SportData sportData = new SportData();
                                int j;
                                for (int start = 2; start < bytpLen; start = j + 1) {
                                    byte[] iType = BleUtils.subBytes(data, start, start + 1);
                                    int number = Integer.valueOf(new String(iType));
                                    for (j = start + 1; j < bytpLen && data[j] != '#'; j++) {
                                    }
                                    byte[] iValue = BleUtils.subBytes(data, start + 1, j);
                                    if (number == 1) {
                                        sportData.setSteps(Integer.valueOf(new String(iValue)));
                                    } else if (number == 2) {
                                        sportData.setCalories(Integer.valueOf(new String(iValue)));
                                    } else if (number == 3) {
                                        try {
                                            sportData.setDistance(Double.valueOf(new String(
                                                    iValue)));
                                        } catch (Exception e) {
                                            try {
                                                byte[] bytes1 =
                                                        BleUtils.subBytes(data, 0, iValue.length - 2);
                                                sportData.setDistance(Double.valueOf(new String(
                                                        bytes1)));
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (null != sportDataCallback) {
                                    sportDataCallback.receiveSportData(sportData);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            abortBroadcast();
        }
    };

    private BandManager() {}

    public static BandManager getInstance() {
        return INSTANCE;
    }

    /**
     * 设置特征值通知
     * 
     * @param serviceUuid
     * @param characteristicUuid
     * @param enabled
     */
    private void setNotify(UUID serviceUuid, UUID characteristicUuid,
            boolean enabled) {
        // Does nothing before the service is bound or when the service or characteristic is not
        // found.
        if (bluetoothLeService != null) {
            BluetoothGattCharacteristic gattCharacteristic =
                    bluetoothLeService.getCharacteristic(serviceUuid, characteristicUuid);
            if (gattCharacteristic != null
                    && (gattCharacteristic.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
                bluetoothLeService.setCharacteristicNotification(gattCharacteristic, enabled);
        }
    }

    /**
     * 写入特征值
     * 
     * @param serviceUuid
     * @param characteristicUuid
     * @param value
     */
    private void writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        // Fire and forget: success or failure returns later as a broadcast to bandReceiver, which
        // drives the next step of multi-part writes. Before the service is bound the write is
        // silently dropped.
        if (bluetoothLeService != null) {
            BluetoothGattCharacteristic characteristic =
                    bluetoothLeService.getCharacteristic(serviceUuid, characteristicUuid);
            if (characteristic != null) {
                characteristic.setValue(value);
                bluetoothLeService.writeCharacteristic(characteristic);
            } else {
                Log.e(logTag, "writeCharacteristic失败！" + characteristicUuid.toString());
            }
        }
    }

    /**
     * 发送手环模式命令
     * 
     * @param mode 模式，为1时写入监护参数
     */
    private void sendMode(int mode, ReadingLimits readingLimits) {
        // Stored first so the acknowledgement handler can pick the follow-up step for this mode.
        connectMode = mode;
        // Modes 4 and 3 write one byte, 4 and 1 respectively; mode 2 only enables notifications on
        // the mode characteristic; values other than 1 to 4 send nothing.
        if (mode == 4) {
            byte[] modeValue = {4};
            writeCharacteristic(BleUuids.MODE_SERVICE, BleUuids.MODE_CHARACTERISTIC, modeValue);
        } else if (mode == 3) {
            byte[] modeValue = {1};
            writeCharacteristic(BleUuids.MODE_SERVICE, BleUuids.MODE_CHARACTERISTIC, modeValue);
        } else if (mode == 2) {
            enableNotify(BleUuids.MODE_SERVICE, BleUuids.MODE_CHARACTERISTIC);
        } else if (mode == 1) { // 全时监护
            // Mode 1 frame: three header bytes, then four triples of index 1 to 4 and the matching
            // limit as a short. The 15-byte result gets the count of bytes after the header, 12,
            // in bytes 1 and 2, while byte 0 stays 0.
            byte[] modeValue = new byte[3];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                bos.write(modeValue);
            } catch (IOException e) {
                e.printStackTrace();
            }
            for (int i = 1; i < 5; i++) {
                byte[] values = new byte[3];
                values[0] = (byte) i;
                short value = 0;
                try {
                    // Limits are narrowed to short, so values outside -32768 to 32767 wrap around.
                    if (i == 1) {
                        value = (short) readingLimits.getFirstLimit();
                    } else if (i == 2) {
                        value = (short) readingLimits.getSecondLimit();
                    } else if (i == 3) {
                        value = (short) readingLimits.getThirdLimit();
                    } else if (i == 4) {
                        value = (short) readingLimits.getFourthLimit();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                byte[] vl = BleUtils.shortToBytes(value);
                values[1] = vl[0];
                values[2] = vl[1];
                try {
                    bos.write(values);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            modeValue = bos.toByteArray();
            byte[] lengths = BleUtils.shortToBytes((short) (bos.size() - 3));
            modeValue[1] = lengths[0];
            modeValue[2] = lengths[1];
            writeCharacteristic(BleUuids.MODE_SERVICE, BleUuids.MODE_CHARACTERISTIC, modeValue);
            return;
        }

    }

    private void enableNotify(UUID serviceUuid, UUID characteristicUuid) {
        setNotify(serviceUuid, characteristicUuid, true);
    }

    /**
     * Clears the connection flags and firmwareVerified and replaces the handler and service
     * intent; initialize runs it on every call.
     */
    private void init(Context context, ValidateCallback validateCallback) {
        this.context = context;
        connected = false;
        authenticated = false;
        firmwareVerified = false;
        this.validateCallback = validateCallback;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (null != measureCallback) {
                            measureCallback.measureDatas(measureList);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        bluetoothLeIntent = new Intent(this.context, BluetoothLeService.class);
    }

    /**
     * Acknowledges a completed sync stage by its length; when not authenticated it only logs, and
     * the band gets no acknowledgement.
     */
    protected void writeStageLength(int syncStageLen) {
        if (authenticated) {
            Log.i(logTag, "写入手环同步片段长度：" + syncStageLen);
            byte[] len = BleUtils.shortToBytes((short) syncStageLen);
            writeCharacteristic(BleUuids.SYNC_SERVICE, BleUuids.SYNC_STAGE_CHARACTERISTIC, len);
        } else {
            Log.e(logTag, "wrtSyncStage出错，未连接蓝牙设备");
        }
    }

    /**
     * Starts or restarts a sync: syncSend makes the acknowledgement of the notification setup
     * write 1 to the sync control characteristic.
     */
    private void sendSwstSyncAck(boolean flag) {
        byte[] buffer = new byte[1];
        buffer[0] = 0x01;
        if (!flag) {
            buffer[0] = 0x00;
        }
        syncSend = true;
        enableNotify(BleUuids.SYNC_SERVICE, BleUuids.SYNC_DATA_CHARACTERISTIC);
    }

    /**
     * 蓝牙认证成功后，发送握手字节（当前时间）
     * 
     * @throws Exception
     */
    @Override
    public void sendHandshake() throws Exception {
        this.checkAuthenticated();
        // The current time is the handshake; on one specific device model, picked by Build.MODEL,
        // four more bytes, #, 1, 0 and #, are appended.
        byte[] bytes = DateUtil.currentDateBytes();
        byte[] tails = new byte[4];
        tails[0] = 0x23;
        tails[1] = 0x01;
        tails[3] = 0x23;
        Log.d(logTag, new StringBuilder(String.valueOf(Build.MODEL)).append("手机连接").toString());
        if ("GT-I9152P".equals(Build.MODEL)) {// Build.MODEL
            bytes = BleUtils.concatBytes(bytes, tails);
        }
        writeCharacteristic(BleUuids.DEVICE_INFO_SERVICE, BleUuids.TIME_SYNC_CHARACTERISTIC, bytes);
    }

    @Override
    public void initialize(Context context, String sdkKey, ValidateCallback callback) throws Exception {
        // Throws before anything is stored when an argument is missing or Bluetooth is off or
        // absent; the SDK key check then runs asynchronously and reports through callback.
        if (context == null || TextUtils.isEmpty(sdkKey) || callback == null) {
            throw new IllegalArgumentException("参数为空错误");
        }
        if (bluetoothAdapter == null) {
            bluetoothAdapter =
                    ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        }
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.w(logTag, "蓝牙关闭或者 不可用!");
            throw new Exception("蓝牙关闭或者 不可用!");
        }
        init(context, callback);
        validateFacturer(sdkKey);
    }

    @Override
    public void upgradeFirmware(UpgradeCallback callback, String sessionId) throws Exception {
        // sessionId is kept even when the checks below throw. Nothing happens until the download
        // chain has set updateTotalCnt; the upgrade then goes file by file, each started by
        // nextUpdateFile.
        this.sessionId = sessionId;
        checkAuthenticated();
        checkUpdateEnabled();
        if (updateTotalCnt > 0) {
            this.upgradeCallback = callback;
            updateState = false;
            nextUpdateFile();
        }
    }

    @Override
    public void startScan(int[] mBandTypes, ScanCallback callback) throws Exception {
        startScan(mBandTypes, null, callback);
    }

    @Override
    public void startScan(int[] mBandTypes, UUID[] serviceUuids, ScanCallback callback)
            throws Exception {
        // mBandTypes must hold one or two entries; only its length is checked. Results arrive
        // through bluetoothLeScanCallback until stopScan.
        this.checkContext();
        if (mBandTypes == null || callback == null) {
            throw new IllegalArgumentException("参数为null");
        }
        if (mBandTypes.length == 0 || mBandTypes.length > 2) {
            throw new IllegalArgumentException("确定mICTDeviceTypes 参数为定义范围");
        }
        this.scanCallback = callback;
        bluetoothAdapter.startLeScan(serviceUuids, bluetoothLeScanCallback);
    }

    @Override
    public void getMonitorDataFiles(FileListCallback callback) throws Exception {
        // Converts pending _new_done.dat sync files into per-record _done.dat files first, then
        // lists every _done.dat in the monitor directory that does not end in _new_done.dat.
        this.checkAuthenticated();

        if (callback == null) {
            throw new IllegalArgumentException("mICTBandGetMonitorDataFileListener为null异常");
        }

        final String filePath = FileUtil.getMonitorDirectory(context);
        List<String> fileList = new ArrayList<String>();
        String tempFileName = "_" + "";
        File targetFile = new File(filePath);
        File[] tempFileArr =
                targetFile.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.startsWith(tempFileName)
                                && filename.endsWith("_new_done.dat");
                    }
                });
        for (File archiveFile : tempFileArr) {
            if (archiveFile.isFile()) {
                String sourcePath = archiveFile.getPath();
                // Splitting on _ yields an empty first element for names starting with _, so index
                // 1 is the serial part; _12345_new_done.dat gives 12345.
                String logPrefiFileName = archiveFile.getName().split("_")[1];
                decryptFile(filePath, sourcePath, logPrefiFileName);
            }
        }
        tempFileArr = targetFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(tempFileName) && filename.endsWith("_done.dat")
                        && !filename.endsWith("_new_done.dat");
            }
        });
        for (File archiveFile : tempFileArr) {
            if (archiveFile.isFile()) {
                fileList.add(archiveFile.getPath());
            }
        }
        if (callback != null) {
            callback.onFileList(fileList);
        }
    }

    @Override
    public void startMeasureData(short mask, int measureMode,
            MeasureCallback callback) throws Exception {
        // The mask must set at least one of its low three bits and the mode must be 0 or 1.
        // Notifications are enabled only when the config write is acknowledged, via
        // waitingMeasure, and in mode 1 the 60 second timeout starts now.
        checkAuthenticated();

        if (callback == null) {
            throw new IllegalArgumentException("参数为空异常!");
        }
        if ((mask & 0x7) == 0 || (measureMode != 0 && measureMode != 1)) {
            throw new IllegalArgumentException("采集参数异常!");
        }
        measureList = new ArrayList<MeasureData>();
        measureCallback = callback;
        requestMask = mask;
        receiveMask = 0;
        if (measureMode == 0) {
            hasWaitPeriod = false;
        } else {
            hasWaitPeriod = true;
        }
        waitingMeasure = true;
        writeSampleConfig(mask, (byte) measureMode);
        // Removing first leaves only one pending timeout when measurement is restarted.
        handler.removeCallbacks(measureTimeout);
        if (hasWaitPeriod) {
            handler.postDelayed(measureTimeout, 60000L);
        }
    }

    @Override
    public void writePlan(ClockSettings clockInfo, PlanCallback listener) throws Exception {
        // Builds a |-separated text schedule, replaces its 00 prefix with the text length, and
        // writes it in 20-byte slices, one per acknowledgement.
        checkAuthenticated();

        if (clockInfo == null || listener == null) {
            throw new IllegalArgumentException("参数为空异常");
        }
        planCallback = listener;
        StringBuffer segmentContent = new StringBuffer();
        // 设备id
        segmentContent.append("#" + clockInfo.getDeviceId() + "|");
        int startTime = clockInfo.getStartTime();
        int endTime = clockInfo.getEndTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String now = df.format(new Date());
        String startTimeStr = DateUtil.formatDateTimeFromDouble(Double.valueOf(startTime));
        String endTimeStr = DateUtil.formatDateTimeFromDouble(Double.valueOf(endTime));
        // Characters 11 to 15 of each formatted time are kept, and their string order decides
        // whether the window crosses midnight.
        startTimeStr = startTimeStr.substring(11, 16);
        endTimeStr = endTimeStr.substring(11, 16);
        // 结束时间早于开始时间时跨越零点
        if (endTimeStr.compareTo(startTimeStr) < 0) {
            // Example: 22:00 to 06:00 is written as 22:00-24:00,00:00-06:00.
            segmentContent.append(startTimeStr + "-24:00,00:00-" + endTimeStr + "|");
        } else {
            segmentContent.append(startTimeStr + "-" + endTimeStr + "|");
        }
        // The flag is inverted: an enable flag of 0 writes 1, any other value writes 0.
        int tmpEnableFlag = clockInfo.getEnableFlag() == 0 ? 1 : 0;
        segmentContent.append("1111111|0|");
        // Seven weekdays write the fixed value 110; otherwise the repeat mask goes out in binary,
        // so 5 becomes 101.
        if (clockInfo.getWeekdays() == 7) {
            segmentContent.append("110" + "|");
        } else {
            segmentContent.append(Integer.toBinaryString(clockInfo.getRepeatMask()) + "|");
        }

        short interval = (short) (clockInfo.getInterval() & 0XFFFF);
        segmentContent.append("000|0|0|");
        StringBuffer scheduleContent = new StringBuffer();
        segmentContent.append(tmpEnableFlag);
        segmentContent.append("|" + clockInfo.getSampleType());
        segmentContent.append("|" + clockInfo.getWeekdays());
        segmentContent.append("|" + "3600");
        if (clockInfo.getWeekdays() > 0) {
            segmentContent.append("|0|0|");
        } else {
            segmentContent.append("|0|0|");
        }
        segmentContent.append("#");

        // 前两个字节替换为方案长度
        scheduleContent.append("00");
        scheduleContent.append(segmentContent);
        // The length counts the characters of the text after the two-byte prefix; for ASCII text
        // planBytes is that length plus 2.
        byte[] lengths = BleUtils.shortToBytes((short) segmentContent.length());
        planBytes = null;
        planBytes = scheduleContent.toString().getBytes();
        planBytes[0] = lengths[0];
        planBytes[1] = lengths[1];
        Log.w("TAG", "写入方案" + scheduleContent.toString());
        // The shared counters now hold bytes: thresholdCount is the frame size and thresholdIndex
        // the end of the last slice sent.
        thresholdCount = (short) planBytes.length;
        thresholdIndex = 0;
        writeScheduleNext();
    }

    @Override
    public void resetPassword() throws Exception {
        this.checkConnected();
        // Writes 0000; the acknowledgement branch treats that value as a reset and does not enable
        // the auth-state notification.
        writeCharacteristic(BleUuids.PASSWORD_SERVICE, BleUuids.PASSWORD_CHARACTERISTIC, "0000".getBytes());
    }

    @Override
    public void stopMeasure() throws Exception {
        this.checkAuthenticated();
        // After measureList is dropped, a reading that still arrives throws inside the receiver
        // and is only logged; the sample configuration is then written with mask 0 and mode 0.
        if (measureList != null) {
            measureList = null;
        }
        waitingMeasure = false;
        handler.removeCallbacks(measureTimeout);
        writeSampleConfig((short) 0, (byte) 0);
    }

    @Override
    public void release() throws Exception {
        // After release the context is null, so every call that checks it fails until initialize
        // runs again.
        unregisterReceiver();
        resetState();
        resetBuffers(false);
        context = null;
        bluetoothLeIntent = null;
    }

    @Override
    public void startSportData(SportDataCallback callback) throws Exception {
        // Sends mode 2; acknowledging that notification setup sends mode 3, and sport packets on
        // the mode characteristic then reach sportDataCallback.
        this.checkAuthenticated();

        if (callback == null) {
            throw new IllegalArgumentException("参数为空异常!");
        }
        this.sportDataCallback = callback;
        sendCommand(2);
    }

    @Override
    public void startSync(SyncCallback callback) throws Exception {
        // Resets the stage state and restarts the sync handshake; results come back through the
        // callback as progress and status calls.
        this.checkAuthenticated();

        if (callback == null) {
            throw new IllegalArgumentException("参数为空异常");
        }
        syncCallback = callback;
        resetBuffers(false);
        sendSwstSyncAck(true);
    }

    public void upgradeStart(String fileName) {
        // Begins one firmware file: upgradeState is cleared so the acknowledgement of this
        // notification setup runs startUpgrade, which reads the file type from the stored name.
        if (StringUtil.isEmpty(fileName)) {
            Log.w(logTag, "upgradeStart StringUtil.isEmpty(fileName)");
            return;
        }
        upgradeFileName = fileName;
        upgradeState = false;
        Log.e(logTag, "upgradeStart fileName=" + fileName);
        enableNotify(BleUuids.UPGRADE_SERVICE, BleUuids.UPGRADE_CHARACTERISTIC);
    }

    @Override
    public void sendString(String stringWithUtf8, WriteCallback listener) throws Exception {

        checkAuthenticated();

        if (TextUtils.isEmpty(stringWithUtf8)) {
            throw new IllegalArgumentException("参数为空异常!");
        }
        this.writeCallback = listener;
        // The limit counts UTF-8 bytes, not characters: at most 14, so four three-byte characters,
        // 12 bytes, pass while five, 15 bytes, get -1.
        int len = stringWithUtf8.getBytes("UTF-8").length;
        if (len >= 15) {
            if (null != this.writeCallback) {
                this.writeCallback.onResult(-1);
            }
            return;
        }
        writeCharacteristic(BleUuids.DEVICE_INFO_SERVICE, BleUuids.DEVICE_NAME_CHARACTERISTIC,
                stringWithUtf8.getBytes("UTF-8"));
    }

    @Override
    public void sendPassword(String pwd, PasswordCallback listener) throws Exception {

        checkConnected();

        // In auto-connect mode the argument is ignored and the saved password is resent. Otherwise
        // it must be a non-empty string of digits other than 0000, and it is saved in bandInfo for
        // that later resend.
        if (!isAutoConnect) {
            if (TextUtils.isEmpty(pwd) || listener == null) {
                throw new IllegalArgumentException("参数为空异常");
            }
            if (!TextUtils.isDigitsOnly(pwd) || "0000".equals(pwd)) {
                throw new IllegalArgumentException("pwd只能为大于0数字字符串");
            }
            this.passwordCallback = listener;
            bandInfo.setPassword(pwd);
        }
        writeCharacteristic(BleUuids.PASSWORD_SERVICE, BleUuids.PASSWORD_CHARACTERISTIC, bandInfo.getPassword()
                .getBytes());
        Log.w(logTag, "sendWithPwdToBand");
    }

    @Override
    public void deleteFiles(List<String> filePaths, FileDeleteCallback callback) throws Exception {

        // File.delete returns false instead of throwing for a path it cannot remove, so
        // onResult(0) follows unless an exception escapes the loop.
        this.checkAuthenticated();

        if (filePaths == null || filePaths.isEmpty() || callback == null) {
            throw new IllegalArgumentException("参数传入为空异常");
        }
        try {
            for (String filePath : filePaths) {
                File file = new File(filePath);
                file.delete();
                Log.w("TAG", filePath + "删除成功");
            }
            if (callback != null) {
                callback.onResult(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(-1);
            }
        }
    }

    @Override
    public void setThresholds(List<ConfigItem> list, ThresholdCallback listener) throws Exception {
        this.checkAuthenticated();

        if (list == null || list.size() == 0 || listener == null) {
            throw new IllegalArgumentException("参数为空异常");
        }

        // 阈值逐条写入
        final int size = list.size();
        thresholdData = new byte[size][];
        StringBuffer thresStr;
        byte[] tmpValues, lengths;
        int tmpType;
        ConfigItem configItem;
        // Each frame is 00 followed by type#id#values, with the 00 replaced by the byte length of
        // the rest; type 4 items send values A, B and D, all others B, C and D.
        for (int j = 0; j < size; j++) {
            thresStr = new StringBuffer();
            thresStr.append("00");
            configItem = list.get(j);
            tmpType = NumberUtil.toIndex(configItem.getType(), 1) + 1;
            if (configItem.getType() == 4) {
                thresStr.append(tmpType + "#" + configItem.getId() + "#" + configItem.getValueA()
                        + "#" + configItem.getValueB() + "#" + configItem.getValueD());
            } else {
                thresStr.append(tmpType + "#" + configItem.getId() + "#" + configItem.getValueB()
                        + "#" + configItem.getValueC() + "#" + configItem.getValueD());
            }
            tmpValues = thresStr.toString().getBytes();
            lengths = BleUtils.shortToBytes((short) (tmpValues.length - 2));
            tmpValues[0] = lengths[0];
            tmpValues[1] = lengths[1];
            thresholdData[j] = tmpValues;
        }

        // thresholdCount counts frames here; writeThresholdNext sends frame 0 now and the next one
        // on each acknowledgement.
        thresholdCount = (short) size;
        thresholdIndex = 0;
        thresholdCallback = listener;
        writeThresholdNext();
    }

    public void setDebug(boolean debug) {
        isDebugModel = debug;
    }

    @Override
    public void disconnect() throws Exception {

        // Unbinds the service and clears connection state and bandInfo; the receiver stays
        // registered until release.
        checkConnected();

        resetState();
        resetBuffers(false);
    }

    @Override
    public List<BandInfo> getBands() {
        // Holds at most the band from the last connectDevice; returns null rather than an empty
        // list when there is none.
        if (null != bandInfo) {
            final List<BandInfo> list = new ArrayList<BandInfo>(1);
            list.add(bandInfo);
            return list;
        }
        return null;
    }

    @Override
    public void getBattery(BatteryCallback listener) throws Exception {

        checkAuthenticated();

        if (listener == null) {
            throw new IllegalArgumentException("参数为空异常!");
        }
        // Clearing infoReceived lets a long battery reply also refresh the version fields and call
        // infoCallback if one is set.
        infoReceived = false;
        this.batteryCallback = listener;
        enableNotify(BleUuids.DEVICE_INFO_SERVICE, BleUuids.BATTERY_CHARACTERISTIC);
    }

    /**
     * Unbinding a service that is not bound throws IllegalArgumentException, which is caught so
     * disconnect and release work in any state.
     */
    private void resetState() {
        connected = false;
        authenticated = false;
        currentMac = null;
        bandInfo = null;
        if (context != null) {
            try {
                context.unbindService(bandConnection);
            } catch (IllegalArgumentException notBound) {
                Log.d(logTag, "no band service bound");
            }
        }
    }

    /**
     * Prepares for the next stage header: buffers are allocated on first use and cleared
     * afterwards, stage counters are zeroed, and the earliest accepted sync time moves to three
     * years before now. Progress totals and the open sync file are left alone, so one sync can
     * span many stages.
     */
    protected void resetBuffers(boolean needInitTime) {
        if (syncBuffer == null) {
            syncBuffer = ByteBuffer.allocate(256);
        } else {
            syncBuffer.clear();
        }
        if (abnormalBuffer == null) {
            abnormalBuffer = ByteBuffer.allocate(256);
        } else {
            abnormalBuffer.clear();
        }
        if (normalBuffer == null) {
            normalBuffer = ByteBuffer.allocate(256);
        } else {
            normalBuffer.clear();
        }
        syncHeaderReceived = needInitTime;
        expectedDataLen = 0;
        remainDataLen = 0;
        totalStageLen = 0;
        // 早于三年前的同步时间视为无效
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -3);
        minSyncTime = calendar.getTimeInMillis();
    }

    @Override
    public void stopScan() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(bluetoothLeScanCallback);
        }
    }

    @Override
    public void connectDevice(HealthRecord mICTDeviceScanBean, ConnectionListener listener)
            throws Exception {
        // Only a HealthRecord with a valid MAC address is accepted. A fresh BandInfo replaces the
        // old one, so password and versions must be obtained again; the connection proceeds in
        // onServiceConnected and is reported by bandReceiver.
        checkContext();

        if (mICTDeviceScanBean == null
                || !StringUtil.isValidMacAddress(mICTDeviceScanBean.getMacAddress())) {
            throw new IllegalArgumentException("mICTDeviceScanBean为null或者macAddress异常");
        }
        this.isAutoConnect = false;
        bandInfo = new BandInfo();
        bandInfo.setMacAddress(mICTDeviceScanBean.getMacAddress());
        bandInfo.setName(mICTDeviceScanBean.getName());
        bandInfo.setSerialNumber(mICTDeviceScanBean.getSerialNumber());
        bandInfo.setStatus("未连接");
        connectionListener = listener;
        currentMac = mICTDeviceScanBean.getMacAddress();
        // From API 33 the receiver is registered with the not-exported flag, which is only
        // available from that level.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(bandReceiver, BluetoothLeService.getGattIntentFilter(999),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(bandReceiver, BluetoothLeService.getGattIntentFilter(999));
        }
        context.bindService(bluetoothLeIntent, bandConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Sends thresholdData at thresholdIndex and advances. Once the index reaches the count, the
     * state is cleared and 0 reported unless auto-connect is active; a zero count makes the call
     * do nothing.
     */
    private void writeThresholdNext() {
        if (thresholdCount == 0) {
            return;
        }
        if (thresholdIndex >= thresholdCount) {
            thresholdIndex = 0;
            thresholdCount = 0;
            thresholdData = null;
            if (null != thresholdCallback && !isAutoConnect) {
                thresholdCallback.onResult(0);
            }
            return;
        }
        try {
            Log.w(logTag, "writeThresholdByteData:" + new String(thresholdData[thresholdIndex], "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        writeCharacteristic(BleUuids.THRESHOLD_SERVICE, BleUuids.THRESHOLD_CHARACTERISTIC,
                thresholdData[thresholdIndex]);
        thresholdIndex++;
    }

    /**
     * Example with 45 plan bytes: successive calls send bytes 0-19, 20-39, then 40-44, where
     * length is 20 + 45 - 60 = 5; the next call, on the last acknowledgement, reports 0.
     */
    private void writeScheduleNext() {
        if (thresholdCount == 0) {
            return;
        }
        if (thresholdIndex >= thresholdCount) {
            planBytes = null;
            if (null != planCallback && !isAutoConnect) {
                planCallback.onResult(0);
            }
            return;
        } else {
            // 每次写入20字节
            thresholdIndex += 20;
            byte[] wrtData;
            short length = 20;
            if (thresholdIndex >= thresholdCount) {
                length += (thresholdCount - thresholdIndex);
            }
            wrtData =
                    BleUtils.subBytes(planBytes, thresholdIndex - 20, length
                            + (thresholdIndex - 20));
            writeCharacteristic(BleUuids.PLAN_SERVICE, BleUuids.PLAN_CHARACTERISTIC, wrtData);
        }
    }

    private void checkContext() throws Exception {
        if (context == null) {
            throw new IllegalStateException("上下文为null异常,未初始化!");
        }
    }

    private void checkConnected() throws Exception {
        checkContext();
        if (!connected) {
            throw new IllegalStateException("设备未连接，请先连接再操作!");
        }
    }

    /**
     * Each call that needs a logged-in band starts here; it throws IllegalStateException for a
     * missing context, a lost connection or a password not yet accepted, checked in that order.
     */
    private void checkAuthenticated() throws Exception {
        checkContext();
        checkConnected();
        if (!authenticated) {
            throw new IllegalStateException("设备通过密码验证并成功连接，请先验证PIN码再操作!");
        }
    }

    /**
     * 读取特征值
     * 
     * @param serviceUuid
     * @param characteristicUuid
     */
    public void readCharacteristic(UUID serviceUuid, UUID characteristicUuid) {

        // The value arrives later as a data broadcast to bandReceiver; with no bound service the
        // request is only logged.
        if (null != bluetoothLeService) {
            bluetoothLeService.readCharacteristicByUuid(serviceUuid, characteristicUuid);
        } else {
            Log.e(logTag, "读取" + serviceUuid.toString() + "|" + characteristicUuid.toString()
                    + "失败!");
        }
    }

    public void writeSampleConfig(short mask, byte mode) {
        // Three bytes: the mask as the two bytes from BleUtils.shortToBytes, then the mode byte.
        byte[] config = new byte[3];
        config[0] = BleUtils.shortToBytes(mask)[0];
        config[1] = BleUtils.shortToBytes(mask)[1];
        config[2] = mode;
        writeCharacteristic(BleUuids.MEASURE_SERVICE, BleUuids.MEASURE_CONFIG_CHARACTERISTIC, config);
    }

    private void nextUpdateFile() {
        // Starts file number updateCrtCnt and advances the counter; once all are done it reports 0
        // to upgradeCallback. upgradeFirmware calls it for the first file and the auto-connect
        // time-sync acknowledgement for each later one.
        Log.w(logTag, "checkUpdateState.updateCrtCnt=" + updateCrtCnt + " updateTotalCnt="
                + updateTotalCnt);
        if (updateCrtCnt < updateTotalCnt) {
            String url = firmwareList.get(updateCrtCnt).getUrl();
            // Keeps the last URL segment as the file name; a URL ending in /x_MA_APP_1.bin gives
            // x_MA_APP_1.bin, whose second and third _ parts startUpgrade reads.
            url = url.substring(url.lastIndexOf("/") + 1, url.length());
            upgradeStart(url);
            updateCrtCnt++;
            updateState = true;
        } else {
            if (null != upgradeCallback) {
                upgradeCallback.onStatus(0);
            }
        }
    }

    private void checkUpdateEnabled() {
        // firmwareVerified is set only by checkUpdate, so that call must come before
        // upgradeFirmware.
        if (!firmwareVerified) {
            throw new IllegalStateException("请先检查是否有更新!");
        }
    }

    @Override
    public void getDeviceInfo(InfoCallback listener) throws Exception {
        // Reads the info characteristic; the reply fills bandInfo and enables the battery
        // notification, whose long reply completes the versions and calls the listener.
        this.checkAuthenticated();

        if (listener == null) {
            throw new IllegalArgumentException("参数为空异常");
        }
        infoCallback = listener;
        readCharacteristic(BleUuids.DEVICE_INFO_SERVICE, BleUuids.DEVICE_INFO_CHARACTERISTIC);
    }

    @Override
    public void startMeasure(ReadingLimits info, MeasureStartCallback listener)
            throws Exception {

        // Sends mode 1 with the four limits; success is reported when the mode write is
        // acknowledged.
        checkAuthenticated();

        if (info == null || listener == null) {
            throw new IllegalArgumentException("参数为空异常");
        }
        measureStartCallback = listener;
        sendMode(1, info);
    }

    @Override
    public void checkUpdate(UpdateCheckCallback callback) throws Exception {

        // Reports 0 only when the background download chain has finished; it does not contact the
        // server itself. It sets firmwareVerified whatever the result, unlocking upgradeFirmware.
        this.checkAuthenticated();

        if (callback == null) {
            throw new IllegalArgumentException("参数为空异常!");
        }
        firmwareVerified = true;
        if (updateTotalCnt > 0) {
            callback.onResult(0);
        } else {
            callback.onResult(-1);
        }
    }

    // ////////////////////////////////////固件升级////////////////////////////////////////////////////////
    private void writeFirmwareChunk(int byteData) {
        // Answers a frame request: 2 reads the next 512 bytes of the cached file into a new frame,
        // any other value resends the last frame. At end of file a closing frame is written, the
        // stream closed and auto-connect enabled, so the following disconnect reconnects and moves
        // on to the next file.
        try {
            // 2 表示发送下一帧，其余情况重发上一帧
            if (byteData == 2) {
                if (fi == null) {
                    rmdLen = CacheFileUtil.cacheFileLength(context, upgradeFileName);
                    fi = CacheFileUtil.openCacheFile(context, upgradeFileName);
                }
                if (rmdLen <= 0) {
                    Log.e(logTag, "固件文件长度为0");
                    return;
                }

                byte[] backBytes = new byte[512];
                byte[] extLen = new byte[3];
                int readLen = fi.read(backBytes);
                if (-1 == readLen) {
                    // Closing frame: byte 1 is 4, byte 2 the file type in the high four bits with
                    // bit 0 set, byte 3 is 4, the rest 0; file type 2 gives 0x21.
                    byte one = (byte) ((byte) (validCheckBandFileType << 4) | 0x01);
                    byte[] recoveryFrame = new byte[6];
                    recoveryFrame[1] = 0x04;
                    recoveryFrame[2] = one;
                    recoveryFrame[3] = 0x04;
                    writeCharacteristic(BleUuids.UPGRADE_SERVICE, BleUuids.UPGRADE_CHARACTERISTIC, recoveryFrame);
                    if (fi != null) {
                        fi.close();
                    }
                    fi = null;
                    originalBackBytes = null;
                    lastFrameBytesCnt = 0;
                    enableAutoConnect();
                    return;
                }
                // Frame layout: two length bytes holding readLen + 3, a 0x02 byte, the data, then
                // its two-byte CRC-16; a full 512-byte read gives length 515 and a 517-byte frame.
                byte[] lengths = BleUtils.shortToBytes((short) (readLen + 3));
                extLen[0] = lengths[0];
                extLen[1] = lengths[1];
                extLen[2] = 0x02;
                byte[] startByte = BleUtils.subBytes(backBytes, 0, readLen);
                originalBackBytes =
                        BleUtils.concatBytes(BleUtils.concatBytes(extLen, startByte),
                                BleUtils.shortToBytes(ChecksumCalculator
                                        .toCrc16(ChecksumCalculator.calculate(startByte))));
                lastFrameBytesCnt += readLen;
            }
            Log.w(logTag, "lastFrameBytesCnt=" + lastFrameBytesCnt);
            if (bluetoothLeService != null) {
                BluetoothGattCharacteristic bluetoothGattCharacteristic =
                        bluetoothLeService.getCharacteristic(BleUuids.UPGRADE_SERVICE,
                                BleUuids.UPGRADE_CHARACTERISTIC);
                if (bluetoothGattCharacteristic != null) {
                    // The service's chunked writer is used because a frame can be far longer than
                    // the 20-byte packets seen elsewhere in this class.
                    bluetoothLeService.writeCharacteristicChunked(bluetoothGattCharacteristic,
                            originalBackBytes);
                } else {
                    Log.e(logTag, "startWrtFirmareFileData失败！"
                            + BleUuids.UPGRADE_CHARACTERISTIC.toString());
                }
            } else {
                Log.w(logTag, "startWrtFirmareFileData mBluetoothLeService != null");
            }
            // Progress is based on bytes framed so far, so 1024 of a 4096-byte file gives 25; a
            // resend reports the same value again.
            int process = (int) (lastFrameBytesCnt * 100f / rmdLen);
            if (null != upgradeCallback) {
                upgradeCallback.onProgress(updateCrtCnt, updateTotalCnt, process);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the list one file per background thread, each thread starting the next. A failed
     * download sets the index to -1 and ends the chain; when the index reaches the list size the
     * list is copied into firmwareList and updateTotalCnt set, which checkUpdate and
     * upgradeFirmware look for.
     */
    private void downFiremareMod(final List<FirmwareInfo> firmwareList) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = firmwareList.get(downFiremareModIndex).getUrl();
                String newName = url.substring(url.lastIndexOf("/") + 1, url.length());
                Log.d(logTag, "start downFiremareMod.url=" + url);
                int fileDownTag = DownloadUtil.downloadFile(url, newName, context, false);
                if (fileDownTag == -1) {
                    downFiremareModIndex = -1;
                } else {
                    downFiremareModIndex++;
                }
                Log.d(logTag, "end downFiremareMod.crtDownIndex=" + downFiremareModIndex);
                if (downFiremareModIndex == -1) {
                    Log.e(logTag, "downFiremareMod 下载过程 有问题!");
                } else {
                    // 当前检查的个数等于从web检查到的个数，表示下载完成
                    if (downFiremareModIndex == firmwareList.size()) {
                        // Collections.copy requires a destination at least as large as the source,
                        // hence the list pre-filled with nulls.
                        List<FirmwareInfo> downloadedList =
                                new ArrayList<FirmwareInfo>(Arrays.asList(new FirmwareInfo[firmwareList
                                        .size()]));
                        Collections.copy(downloadedList, firmwareList);
                        BandManager.this.firmwareList = downloadedList;
                        updateCrtCnt = 0;
                        updateTotalCnt = firmwareList.size();
                    } else if (downFiremareModIndex < firmwareList.size()) {
                        downFiremareMod(firmwareList);
                    }
                }
            }

        }).start();
    }

    /**
     * Reads the whole file into memory, looping because read may return fewer bytes than asked;
     * returns null on any failure, a short read included.
     */
    private byte[] readFile(String sourceFile) {
        byte[] buf;
        try {
            File file = new File(sourceFile);
            int size = (int) file.length();
            FileInputStream input = new FileInputStream(file);
            buf = new byte[size];
            int offset;
            int read;
            for (offset = 0; offset < size; offset += read) {
                read = input.read(buf, offset, buf.length - offset);
                if (read < 0) {
                    break;
                }
            }
            if (offset != size)
                throw new IOException("Could not completely read file " + file.getName());
            input.close();
            return buf;
        } catch (Exception e) {
            e.printStackTrace();
            buf = null;
        }
        return buf;
    }

    private void sendCommand(int mode) {
        sendMode(mode, null);
    }

    /**
     * Checks the SDK key online. No network or an HTTP failure counts as valid, result 0; an info
     * field, in seconds since the epoch, earlier than now releases the manager and reports -1. A
     * non-200 status, an empty body or an unreadable info field gives no result at all.
     */
    private void validateFacturer(String sdkKey) {
        try {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                if (validateCallback != null) {
                    validateCallback.validateResult(0);
                }
            } else {
                final String url = "https://api.band.example:9091/plugins/healthmanage/bluetoothsdkauth";
                new HashMap<String, String>();
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("facturerNo", sdkKey);
                dataMap.put("sdkVer", currentSdkVer);
                Gson gson = new Gson();
                final String resString = gson.toJson(dataMap);
                Log.d(logTag, "sdkVer=" + currentSdkVer);
                StringEntity stringEntity = new StringEntity(resString.toString(), "utf-8");
                stringEntity.setContentEncoding("UTF-8");
                stringEntity.setContentType("application/json");
                RequestBody rb = new RequestBody();
                rb.setEntity(stringEntity);
                HttpClient.getInstance(context).post(url, rb, new HttpCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, String response) {
                        if (statusCode == 200 && !TextUtils.isEmpty(response)) {
                            JSONObject object;
                            try {
                                object = new JSONObject(response);
                                // info 为授权到期时间（秒）
                                if (object != null
                                        && Long.valueOf(object.optString("info")) * 1000L < System
                                                .currentTimeMillis()) {
                                    try {
                                        BandManager.this.release();
                                        if (null != validateCallback) {
                                            validateCallback.validateResult(-1);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (null != validateCallback) {
                                    validateCallback.validateResult(0);
                                }
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString, Throwable error) {
                        Log.d("TAG", String.valueOf(responseString));
                        if (null != validateCallback) {
                            validateCallback.validateResult(0);
                        }
                    }

                    @Override
                    public void onFinish() {

                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the band's version fields; a reply with code 0 and a non-empty firmware list starts
     * downloads ordered by AscendingRankComparator. Failures are only logged, and then no firmware
     * becomes available.
     */
    private void uploadDeviceInfo() {
        try {
            new HashMap<String, String>();
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("deviceType", "Redhare");
            dataMap.put("deviceHWVersion", bandInfo.getHwVersion());
            dataMap.put("redhare_MA_App", bandInfo.getMaAppVersion());
            dataMap.put("redhare_MA_Boot", bandInfo.getMaBootVersion());
            dataMap.put("redhare_MB_App", bandInfo.getMbAppVersion());
            dataMap.put("redhare_MB_Boot", bandInfo.getMbBootVersion());
            dataMap.put("redhare_MB_SD", bandInfo.getMbSdVersion());
            Gson gson = new Gson();
            String parameters = gson.toJson(dataMap);
            Map<String, String> reqMap = new HashMap<String, String>();
            reqMap.put("parameters", parameters);
            String resString = gson.toJson(reqMap);
            Log.d(logTag, resString);
            StringEntity stringEntity = new StringEntity(resString.toString(), "utf-8");
            stringEntity.setContentEncoding("UTF-8");
            stringEntity.setContentType("application/json");
            RequestBody rb = new RequestBody();
            rb.setEntity(stringEntity);
            String url = "https://api.band.example:9091/plugins/ictService/getmultfirmware?jid=device@band.example/mobile&sid="
                    + (sessionId == null ? "" : sessionId);
            HttpClient.getInstance(context).post(url, rb, new HttpCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, String response) {
                    if (statusCode == 200 && !TextUtils.isEmpty(response)) {
                        Gson gson = new Gson();
                        try {
                            FirmwareList firmwares = gson.fromJson(response, FirmwareList.class);
                            if (firmwares != null && !firmwares.getCode().equals("0")) {
                                Log.w(logTag, "getmultfirmwareinfo" + response);
                            } else {
                                List<FirmwareInfo> list = firmwares.getFirmwares();
                                if (list != null && !list.isEmpty()) {
                                    Collections.sort(list, new AscendingRankComparator());
                                    downFiremareModIndex = 0;
                                    downFiremareMod(list);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString, Throwable error) {
                    Log.d("TAG", String.valueOf(responseString));
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scan as getMonitorDataFiles without a callback; the sync path calls it after the final
     * stage so fresh _new_done.dat files are split at once.
     */
    private List<String> collectSyncFiles() {
        final String filePath = FileUtil.getMonitorDirectory(context);

        List<String> fileList = new ArrayList<String>();
        String tempFileName = "_" + "";
        File targetFile = new File(filePath);
        File[] tempFileArr =
                targetFile.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.startsWith(tempFileName)
                                && filename.endsWith("_new_done.dat");
                    }
                });
        for (File archiveFile : tempFileArr) {
            if (archiveFile.isFile()) {
                String sourcePath = archiveFile.getPath();
                String logPrefiFileName = archiveFile.getName().split("_")[1];
                decryptFile(filePath, sourcePath, logPrefiFileName);
            }
        }
        tempFileArr = targetFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(tempFileName) && filename.endsWith("_done.dat")
                        && !filename.endsWith("_new_done.dat");
            }
        });
        for (File archiveFile : tempFileArr) {
            if (archiveFile.isFile()) {
                fileList.add(archiveFile.getPath());
            }
        }
        return fileList;
    }

    /**
     * 将同步下来的文件按记录拆分为多个文件
     * 
     * @param directoryPath 输出目录
     * @param sourceFilePath 源文件
     * @param logPrefiFileName 输出文件名前缀
     */
    private void decryptFile(String directoryPath, String sourceFilePath,
            String logPrefiFileName) {
        // Splits one _new_done.dat file into one file per session. Each frame from readSyncFrame
        // is four # bytes, seven header bytes and 8-byte records. A record whose byte 3 is 0xFE
        // opens a new output named from the header date with the record time, file type and
        // battery byte; later records append to it. The source is deleted after a complete pass.
        FileOutputStream out = null;
        try {
            byte[] fileBytes = readFile(sourceFilePath);
            if (fileBytes == null) {
                return;
            }
            List<byte[]> bytesList = readSyncFrame(fileBytes);
            System.gc();
            String storePath = directoryPath + File.separatorChar + "_" + logPrefiFileName;
            byte[] key = new byte[] {(byte) 0x23, (byte) 0x23, (byte) 0x23, (byte) 0x23};
            int fileType = 1;
            ByteBuffer buffer = ByteBuffer.allocate(32 * 1024);
            for (byte[] data : bytesList) {
                int validLen = data.length;
                byte[] frameHead = BleUtils.subBytes(data, 4, 11);
                byte[] bDate = BleUtils.subBytes(frameHead, 0, 4);
                for (int currentPos = 11; currentPos < validLen; currentPos += 8) {
                    // 0xFE 标记新文件的开始
                    if ((data[currentPos + 3] & 0xFF) == 0xFE) {
                        if (out != null) {
                            if (buffer != null && buffer.position() > 0) {
                                out.write(buffer.array(), 0, buffer.position());
                            }
                            out.close();
                            buffer.clear();
                            out = null;
                        }

                        byte[] bTime = BleUtils.subBytes(data, currentPos, currentPos + 3);
                        long dt = DateUtil.parseDateTimeToMillis(DateUtil.formatBcdDateTimeSplit(bDate, bTime));
                        int batteryLevel = data[currentPos + 4] & 0xff;
                        byte version = data[currentPos + 5];
                        if (16 == version) {
                            fileType = 1;
                        } else if (10 == version) {
                            fileType = 3;
                        } else if (11 == version) {
                            fileType = 2;
                        } else if (12 == version) {
                            fileType = 4;
                        } else if (13 == version) {
                            fileType = 5;
                        }

                        // Example: time value 5000, file type 1 and battery 80 give
                        // _12345_5000_1_80_done.dat next to the source.
                        String tmpFileName =
                                "_" + dt + "_" + fileType + "_" + batteryLevel;
                        tmpFileName = storePath + tmpFileName + "_done.dat";
                        out = new FileOutputStream(tmpFileName, true);
                        // Each output starts with the four # bytes and the frame header, then the
                        // opening record.
                        buffer.put(key);
                        buffer.put(frameHead);
                        buffer.put(data, currentPos, 8);
                    } else if (out != null) {
                        // The 32 KB buffer is written out before it can no longer take a whole
                        // record.
                        if (buffer.remaining() < 8) {
                            out.write(buffer.array(), 0, buffer.position());
                            buffer.clear();
                        }

                        byte[] bodyParameterByte = BleUtils.subBytes(data, currentPos, currentPos + 8);
                        byte[] ss = BleUtils.subBytes(bodyParameterByte, 0, 3);
                        // A record whose first three bytes are all zero gets a fresh # and header
                        // prefix in front of it inside the same output.
                        if (ss[2] == 0x00 && ss[1] == 0x00 && ss[0] == 0x00) {
                            buffer.put(key);
                            buffer.put(frameHead);
                        }
                        buffer.put(bodyParameterByte);
                    } else {
                        // Records before the first 0xFE have no output to go to and are dropped.
                        Log.e("TAG", "数据分解有不可解析数据！");
                    }
                }
            }

            if (out != null) {
                if (buffer != null && buffer.position() > 0) {
                    out.write(buffer.array(), 0, buffer.position());
                }
                out.close();
                buffer.clear();
                out = null;
            }

            File file = new File(sourceFilePath);
            if (file.exists())
                file.delete();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Splits a sync file at each run of exactly four # bytes; scanning starts at 4 to skip the
     * leading marker, and a run followed by a fifth # counts as data. A file not starting with
     * #### gives an empty list. Example: ####AAAA####BB yields ####AAAA and ####BB.
     */
    private List<byte[]> readSyncFrame(byte[] bfile) {
        int currentPos = 4;
        int startPos = 0;
        List<byte[]> dateList = new ArrayList<byte[]>();
        try {
            String headStr = new String(new byte[] {'#', '#', '#', '#'});
            int bFileLen = bfile.length;
            String createFileTagStr = new String(BleUtils.subBytes(bfile, 0, 4));
            if (headStr.equals(createFileTagStr)) {
                // 以连续4个“#”作为帧头来分割帧
                while (currentPos < bFileLen) {
                    if (bfile[currentPos] == 0x23) {
                        // Within the last five bytes a marker plus its following byte no longer
                        // fits, so the scan jumps ahead and the tail joins the last frame.
                        if (currentPos < bFileLen - 5) {
                            if (headStr.equals(new String(BleUtils.subBytes(bfile, currentPos, currentPos + 4)))) {
                                if (BleUtils.subBytes(bfile, currentPos + 4, currentPos + 5)[0] != 0x23) {
                                    dateList.add(BleUtils.subBytes(bfile, startPos, currentPos));
                                    startPos = currentPos;
                                    currentPos += 4;
                                    continue;
                                }
                                currentPos++;
                                continue;
                            }
                            currentPos++;
                            continue;
                        }
                        currentPos += 4;
                        continue;
                    }
                    currentPos++;
                }

                dateList.add(BleUtils.subBytes(bfile, startPos, bFileLen));
                return dateList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateList;
    }

    /**
     * Takes the band file type from the second and third _ parts of the file name: MA BOOT 1, MA
     * APP 0, MB BOOT 3, MB APP 2, MB SD 4, other names keep the previous type. It writes the
     * 6-byte start frame 0, 4, t, t, 0, 0 with t = type << 4 | 1, so MB BOOT gives 0x31, and
     * resets the stream and counters so the first request opens the file.
     */
    public int startUpgrade() {
        String[] fileNames = upgradeFileName.split("_");
        if ("MA".equalsIgnoreCase(fileNames[1])) {
            if ("BOOT".equalsIgnoreCase(fileNames[2])) {
                validCheckBandFileType = 1;
            } else if ("APP".equalsIgnoreCase(fileNames[2])) {
                validCheckBandFileType = 0;
            }
        }
        else if ("MB".equalsIgnoreCase(fileNames[1])) {
            if ("BOOT".equalsIgnoreCase(fileNames[2])) {
                validCheckBandFileType = 3;
            } else if ("APP".equalsIgnoreCase(fileNames[2])) {
                validCheckBandFileType = 2;
            } else if ("SD".equalsIgnoreCase(fileNames[2])) {
                validCheckBandFileType = 4;
            }
        }
        byte one = (byte) (validCheckBandFileType << 4);
        byte two = (byte) (one | 0x01);
        one = (byte) (one | 0x01);

        byte[] notifyByteBuffer = new byte[6];
        notifyByteBuffer[1] = 4;
        notifyByteBuffer[2] = one;
        notifyByteBuffer[3] = two;

        writeCharacteristic(BleUuids.UPGRADE_SERVICE, BleUuids.UPGRADE_CHARACTERISTIC, notifyByteBuffer);
        if (fi != null) {
            try {
                fi.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        fi = null;
        originalBackBytes = null;
        lastFrameBytesCnt = 0;
        return 0;
    }

    /**
     * Exceptions, such as for a receiver that was never registered, are logged and ignored.
     */
    public void unregisterReceiver() {
        if (context != null) {
            try {
                context.unregisterReceiver(bandReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the next disconnect as part of a firmware update: the receiver then rebinds and logs
     * in with the saved password, and the time-sync acknowledgement clears the flag and starts the
     * next file.
     */
    public void enableAutoConnect() throws Exception {
        checkContext();
        this.isAutoConnect = true;
    }

    /**
     * 状态码定义
     */
    public static interface BandStatus {
        /**
         * 成功
         */
        public static final int SUCCESS = 0;
        /**
         * 失败
         */
        public static final int FAILURE = 1;
    }

}
