/*
 * Runs a BLE measurement session with one device. It scans with a name filter, connects, finds the
 * fee7 service, then listens for indications on one characteristic and writes to another.
 * assemblePacket joins incoming fragments, and parseResponse decodes each packet. Each decoded
 * request or data string produces a reply that sendData writes back, or it triggers the next
 * device command (measurement, status, power or environment check). The shared state counter and
 * the initialized flag gate the UI events sent through the device callback; they are reset on
 * connect and after a value arrives. All writes and indicate registrations are posted to a Handler
 * on the main looper, and setDeviceCallback must be called before connect because the event
 * handlers use that callback without a null check.
 */
package com.vellanor.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.ble.core.connect.ConnectCallback;
import com.ble.core.exception.BleOperationException;
import com.ble.core.gatt.CharacteristicCallback;
import com.ble.core.scan.DeviceNameScanCallback;
import com.ble.core.util.HexConverter;
import com.vellanor.ble.client.connection.BleConnectionManager;
import com.vellanor.ble.client.message.ProtocolMessage;
import com.vellanor.ble.client.message.MessageCodec;
import com.vellanor.ble.client.proto.ProtoMessages;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blood Glucose Monitoring Device BLE Client
 *
 * This class manages Bluetooth connections for blood glucose monitoring devices.
 * It handles device scanning, connection, and data communication.
 */
public class HealthDeviceBleClient {

    // Event codes for communication with UI layer
    // 与UI层通信的事件码
    public  static final int EVENT_BLE_CONNECTED = 6001;  // Bluetooth connected 蓝牙连接
    public  static final int EVENT_READY = 6002;          // Ready for measurement 可以检测
    public  static final int EVENT_FINGER_TEMP = 6003;    // Finger temperature 手指温度
    public  static final int EVENT_SENSOR_ERROR = 6004;   // Sensor error 传感器错误
    public  static final int EVENT_NO_RESULT = 6005;      // No measurement result 未检测出结果
    public  static final int EVENT_INSERT_FINGER = 6006;  // Insert finger 请插入手指

    // BLE service configuration
    // BLE服务配置
    private static final String SERVICE_UUID = "0000fee7-0000-1000-8000-00805f9b34fb";
    /**
     * Indications from this characteristic feed assemblePacket, while replies and commands go to
     * WRITE_CHAR_UUID.
     */
    private static final String INDICATE_CHAR_UUID = "0000fec8-0000-1000-8000-00805f9b34fb";
    private static final String WRITE_CHAR_UUID = "0000fec7-0000-1000-8000-00805f9b34fb";
    /**
     * Used both as the connect timeout and as the time limit given to the name-filtered scan.
     */
    private static final long CONNECT_TIMEOUT_MS = 10000;
    /**
     * Passed to DeviceNameScanCallback as the name filter in scan.
     */
    private static final String SCAN_FILTER_NAME = "BDE_WEIXIN_TTM";

    // Logging tags
    // 日志标签
    private static final String LOG_TAG = "ble_sample";
    /**
     * Tag for protocol events and outgoing commands, kept apart from the raw data logged under
     * LOG_TAG.
     */
    private static final String LOG_TAG_EVENT = "ble_sample1";

    // Device commands
    // 设备命令
    private static final String POWER_CHECK_COMMAND = "DDYHSJ200002120000$";

    // Singleton instance
    // 单例实例
    private static HealthDeviceBleClient instance;

    // BLE related objects
    // BLE相关对象
    private Context context;
    /**
     * Shared manager singleton, initialised in the constructor with the first context given.
     */
    private BleConnectionManager bleManager;
    private MMBleGattCallback gattCallback;
    private IDeviceCallback deviceCallback;
    private IScanCallback scanCallback;
    /**
     * Bound to the main looper, so every runnable sent through postDelayed runs on that thread,
     * including all writes and indicate registrations.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // State flags
    // 状态标志
    private int state = 0;
    /**
     * Set once the fee7 service is found; nothing in this class clears it.
     */
    private boolean servicesReady;
    /**
     * Lets onInitComplete schedule the measurement once per session; it is cleared in onConnected,
     * onConnectResult and onGlucoseValue.
     */
    private boolean initialized = false;
    /**
     * Most recent decoded message; each reply built in parseResponse copies its header seq.
     */
    private ProtocolMessage lastMessage;

    // Synchronization
    // 同步对象
    final Object lock = new Object();

    // Packet assembly variables
    // 包组装变量
    private byte[] firstPacket = null;
    /**
     * Total length read from bytes 2 and 3 of the head fragment, compared with the growing buffer
     * to tell middle from last fragments.
     */
    private int expectedLength = 0;
    private byte[] packet = null;
    /**
     * Join buffer; the last-fragment branch returns it as the complete packet.
     */
    private byte[] assembled = null;

    // Command string for current operation
     // 当前操作的命令字符串
    public static String lastCommand = "";

    // UI messages
    // UI消息
    private String noResultMsg = "未检测出结果，请重试";
    /**
     * Sent with EVENT_INSERT_FINGER from onTemperature.
     */
    private String insertFingerMsg = "请放入手指测量血糖值";
    /**
     * Sent with EVENT_READY from onInitComplete.
     */
    private String envMeasuringMsg = "正在检测周围环境温度，请稍后";
    /**
     * Sent with EVENT_SENSOR_ERROR for every DDCWHM code, whatever the code.
     */
    private String tempFailMsg = "检测温度失败，请重试";
    /**
     * Sent with EVENT_BLE_CONNECTED from onConnectResult.
     */
    private String initializingMsg = "正在初始化设备，请稍后";
    private String initFailMsg = "初始化失败，请重试";

    /**
     * Private constructor for singleton pattern
     * 单例模式的私有构造函数
     *
     * @param context Application context
     */
    private HealthDeviceBleClient(Context context) {
        this.context = context;
        bleManager = BleConnectionManager.getInstance();
        // The manager is initialised with the context that the first getInstance call supplied.
        bleManager.init(context);
    }

    /**
     * Get singleton instance
     * 获取单例实例
     *
     * @param context Application context
     * @return Singleton instance
     */
    public static HealthDeviceBleClient getInstance(Context context) {
        // Built lazily; once the instance exists, later calls return it and ignore their context.
        if (instance == null) {
            instance = new HealthDeviceBleClient(context);
        }
        return instance;
    }

    /**
     * Send data to device
     * 发送数据到设备
     *
     * @param data Data to send
     */
    private void sendData(byte[] data) {
        // Posting with zero delay queues the write on the main looper instead of running it in the
        // caller's thread.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                bleManager.write(SERVICE_UUID, WRITE_CHAR_UUID, data, new CharacteristicCallback() {
                    @Override
                    public void onSuccess(BluetoothGattCharacteristic characteristic) {
                        // A successful write only logs the written value; no state changes.
                        Log.i(LOG_TAG, Arrays.toString(characteristic.getValue()));
                    }

                    @Override
                    public void onFailure(BleOperationException exception) {
                        // A failed write is only logged and not retried, so the device gets no
                        // reply for that message.
                        Log.i(LOG_TAG_EVENT, "write  onFailure");
                    }
                });
            }
        }, 0);
    }

    /**
     * Start indicate notification loop
     * 开始指示通知循环
     */
    private void startIndicateLoop() {
        // The success handler calls this method again on every path, so listening is re-armed
        // after each fragment. onFailure does not re-arm, so a failure ends the loop.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                bleManager.indicate(SERVICE_UUID, INDICATE_CHAR_UUID, new CharacteristicCallback() {
                    @Override
                    public void onSuccess(BluetoothGattCharacteristic characteristic) {
                        Log.i(LOG_TAG, "indicate  " + Arrays.toString(characteristic.getValue()));

                        // Assemble complete packet
                        // 组装完整包
                        byte[] completePacket = assemblePacket(characteristic);
                        if (completePacket == null) {
                            // Incomplete message: keep listening for the rest of the message.
                            startIndicateLoop();
                            return;
                        }

                        // Parse response message
                        // 解析响应消息
                        ProtocolMessage response = parseResponse(completePacket);

                        // Handle specific case
                        // 处理特定情况
                        if (response != null && response.getPayload() != null &&
                                HexConverter.encodeHex(response.getPayload()).contains("a0208001800")) {
                            // When the hex of the reply payload contains that fixed substring,
                            // this fixed hex frame is written instead of the built reply. Every
                            // other non-null reply is written as built.
                            Log.i(LOG_TAG_EVENT, "indicate write fe0100104e2300070a02080010001800");
                            sendData(ProtocolMessage.fromHex("fe0100104e2300070a02080010001800"));
                            startIndicateLoop();
                        } else if (response != null) {
                            Log.i(LOG_TAG_EVENT, "indicate write message.getBao()");
                            // This is the encoded reply from parseResponse (command id 0x4E21,
                            // 0x4E22 or 0x4E23), carrying the request's seq.
                            sendData(response.getPayload());
                            startIndicateLoop();
                        } else {
                            // No reply for this message (other ids, DDCWHM, DDJSOK).
                            startIndicateLoop();
                        }
                    }

                    @Override
                    public void onFailure(BleOperationException exception) {
                        // Nothing re-registers the indication after this, so incoming packets are
                        // no longer handled.
                        Log.i(LOG_TAG, "indicate  onFailure");
                    }
                });
            }
        }, 0);
    }

    /**
     * Send the CCDLJC$ command and restart the indicate loop
     * 发送CCDLJC$命令并重新开始指示通知循环
     */
    private void startMeasurement() {
        // Runs two seconds after onInitComplete. CCDLJC$ is written, and then a fresh indicate
        // registration is added.
        ProtocolMessage message = bleManager.buildCommand("CCDLJC$");
        Log.i(LOG_TAG_EVENT, "write  CCDLJC$");
        sendData(message.getPayload());
        startIndicateLoop();
    }

    /**
     * Parse device response message
     * 解析设备响应消息
     *
     * @param payload Response payload
     * @return Parsed message or null
     */
    //解析收到的消息
    public ProtocolMessage parseResponse(byte[] payload) {
        // Decoding comes first and the result is stored in lastMessage, so each reply below can
        // copy its seq from the request header.
        lastMessage = MessageCodec.decode(payload);
        Log.i(LOG_TAG, "getcmdId:" + (int) lastMessage.getHeader().getCmdId());

        // Handle different command types
        // 处理不同命令类型
        if (lastMessage.getHeader().getCmdId() == 0x2711) {
             // Request answered with the fixed payload "111111"
             // 用固定内容"111111"应答的请求
            ProtoMessages.CommandMessage.Builder commandMsg = ProtoMessages.CommandMessage.newBuilder();
            // The reply body is a CommandMessage whose inner header seq is 0. The outer
            // ProtocolMessage header gets the request seq separately below.
            ProtoMessages.MessageHeader.Builder header1 = ProtoMessages.MessageHeader.newBuilder();
            header1.setSeq(0);
            commandMsg.setHeader(header1);
            commandMsg.setPayload(ByteString.copyFromUtf8("111111"));

            // Build response
            // 构建响应
            ProtoMessages.CommandMessage commandMessage = commandMsg.build();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                // If writeTo throws, only the stack trace is printed, and whatever bytes reached
                // the stream are still encoded and sent.
                commandMessage.writeTo(outputStream);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // A 0x2711 request is answered with command id 0x4E21.
            ProtocolMessage response1 = MessageCodec.encode(0x4E21, outputStream.toByteArray());
            // Echoing the request seq pairs the reply with the request it answers.
            response1.getHeader().setSeq(lastMessage.getHeader().getSeq());
            return response1;
        } else if (lastMessage.getHeader().getCmdId() == 0x2713) {
             // Initialization request
            // 初始化请求
            ProtoMessages.DeviceInfoMessage.Builder deviceInfo = ProtoMessages.DeviceInfoMessage.newBuilder();
            ProtoMessages.MessageHeader.Builder header = ProtoMessages.MessageHeader.newBuilder();
            header.setSeq(0);
            deviceInfo.setHeader(header);
            deviceInfo.setFlag(0);
            deviceInfo.setMode(0);

            // Build response message
             // 构建响应消息
            ProtoMessages.DeviceInfoMessage deviceInfoMessage = deviceInfo.build();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                deviceInfoMessage.writeTo(outputStream);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // A 0x2713 request is answered with command id 0x4E23, with flag and mode both 0.
            ProtocolMessage response = MessageCodec.encode(0x4E23, outputStream.toByteArray());
            response.getHeader().setSeq(lastMessage.getHeader().getSeq());
            // onInitComplete only schedules startMeasurement two seconds ahead, so the write of
            // this reply is queued before the measurement command.
            onInitComplete(true);
            return response;
        } else if (lastMessage.getHeader().getCmdId() == 0x2712) {
             // Data message
             // 数据消息
            try {
                // The 0x2712 body is a ResponseMessage whose data bytes are read as a UTF-8
                // command string. Every check below is a substring test on that string.
                ProtoMessages.ResponseMessage responseMsg = ProtoMessages.ResponseMessage.parseFrom(lastMessage.getBody());
                String dataString = responseMsg.getData().toStringUtf8();
                Log.i(LOG_TAG, "dataString:" + dataString);
                // The DDSZER and DDCSZY tests are separate ifs, so both can fire on one string.
                // The chain from DLZT down acts only on the first tag that matches.
                if (dataString.contains("DDSZER")) {
                    String tempStatus;
                    // The digits are tested over the whole string in the order 0 then 1. A string
                    // containing neither digit maps to the third status.
                    if (dataString.contains("0")) {
                        tempStatus = "手指温度正常";
                    } else if (dataString.contains("1")) {
                        tempStatus = "手指温度过冷";
                    } else {
                        tempStatus = "手指温度过热";
                    }
                    logFingerTemp(tempStatus);
                    // EVENT_FINGER_TEMP carries the status text itself rather than a stored
                    // message.
                    deviceCallback.deviceMsgCallBack(EVENT_FINGER_TEMP, tempStatus);
                }
                if (dataString.contains("DDCSZY")) {
                    // Takes the three characters after the six-letter tag and divides by ten: for
                    // "DDCSZY056$", substring(6, 9) gives "056", so the value is 5.6. A shorter
                    // string or a non-numeric slice throws an exception that the catch below does
                    // not handle.
                    String glucoseData = dataString.substring(6, 9);
                    double value = Double.parseDouble(glucoseData) / 10.0;
                    String glucoseValue = String.valueOf(value);
                    // onGlucoseValue ends the session: it resets state, reports the result, then
                    // disconnects and releases the manager.
                    onGlucoseValue(glucoseValue);
                }
                // DLZT triggers the power check command, and this string is still acked below.
                if (dataString.contains("DLZT")) {
                    onBatteryCheck(true);
                } else if (dataString.contains("DDJSOK")) {
                    // DDJSOK starts the environment check and, like DDCWHM, gets no ack.
                    onEnvCheck(true);
                } else if (dataString.contains("DDCWHM")) {
                    String msg;
                    // The codes are tested as the digits 1 to 4 in that order, anywhere in the
                    // string. Any other string falls through to the last message.
                    if (dataString.contains("1")) {
                        msg = "手指温度过低";
                    } else if (dataString.contains("2")) {
                        msg = "红外线异常";
                    } else if (dataString.contains("3")) {
                        msg = "电量不足";
                    } else if (dataString.contains("4")) {
                        msg = "强制关机";
                    } else {
                        msg = "机器内部温度过高";
                    }
                    onWrongNumber(msg);
                    // The UI receives tempFailMsg whatever the code; the decoded text goes only to
                    // the log.
                    deviceCallback.deviceMsgCallBack(EVENT_SENSOR_ERROR, tempFailMsg);
                } else if (dataString.contains("CCFRSZ")) {
                    onFingerStatus("已插入手指");
                } else if (dataString.contains("CCERRO")) {
                    onFingerStatus("手指未放入");
                    // CCERRO and CCERBW both report EVENT_NO_RESULT with the same retry message.
                    deviceCallback.deviceMsgCallBack(EVENT_NO_RESULT, noResultMsg);
                } else if (dataString.contains("CCFRCS")) {
                    onParamError(true);
                } else if (dataString.contains("CCERBW")) {
                    Log.w(LOG_TAG, "handleData: 数据不稳定,请重新检测");
                    deviceCallback.deviceMsgCallBack(EVENT_NO_RESULT, noResultMsg);
                } else if (dataString.contains("DDHJER")) {
                    String tempStatus;
                    // Uses the same ordered digit test as above, over codes 0 to 3, with a fifth
                    // text as the fallback.
                    if (dataString.contains("0")) {
                        tempStatus = "环境符合要求";
                    } else if (dataString.contains("1")) {
                        tempStatus = "环境温度过冷";
                    } else if (dataString.contains("2")) {
                        tempStatus = "环境温度过热";
                    } else if (dataString.contains("3")) {
                        tempStatus = "环境湿度过干燥";
                    } else {
                        tempStatus = "环境湿度过湿润";
                    }
                    // onTemperature moves the UI to the insert-finger step and writes CCSTAT$.
                    onTemperature(tempStatus);
                }
                // Every 0x2712 string except DDCWHM and DDJSOK is acked with CCJSOK$ under command
                // id 0x4E22. Those two return null, so the indicate loop only re-arms.
                if (!dataString.contains("DDCWHM") && !dataString.contains("DDJSOK")) {
                    ProtoMessages.AckMessage.Builder ackMsg = ProtoMessages.AckMessage.newBuilder();
                    ProtoMessages.MessageHeader.Builder header2 = ProtoMessages.MessageHeader.newBuilder();
                    header2.setSeq(0);
                    ackMsg.setHeader(header2);
                    ackMsg.setPayload(ByteString.copyFromUtf8("CCJSOK$"));
                    ProtoMessages.AckMessage ackMessage = ackMsg.build();
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    try {
                        ackMessage.writeTo(outputStream);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    ProtocolMessage response2 = MessageCodec.encode(0x4E22, outputStream.toByteArray());
                    response2.getHeader().setSeq(lastMessage.getHeader().getSeq());
                    return response2;
                }
            } catch (InvalidProtocolBufferException ex) {
                // A malformed body is only logged, and null is returned, so no reply is written.
                ex.printStackTrace();
            }
        }
        // null also covers any command id other than 0x2711, 0x2712 and 0x2713.
        return null;
    }

    /**
     * Disconnect from device
     * 断开与设备的连接
     */
    public void disconnect() {
        // Only disconnects; the manager is not released here, unlike in onGlucoseValue.
        bleManager.disconnect();
    }

    /**
     * Set device callback
     * 设置设备回调
     *
     * @param callback Device callback implementation
     */
    public void setDeviceCallback(IDeviceCallback callback) {
        // Must be set before connect, because the event handlers call it without a null check.
        this.deviceCallback = callback;
    }

    /**
     * Set scan callback
     * 设置扫描回调
     *
     * @param callback Scan callback implementation
     */
    public void setScanCallback(IScanCallback callback) {
        // scan replaces this field with its own argument.
        this.scanCallback = callback;
    }

    /**
     * Set GATT callback
     * 设置GATT回调
     *
     * @param callback GATT callback implementation
     */
    public void setGattCallback(MMBleGattCallback callback) {
        // connect replaces this field with its own argument.
        this.gattCallback = callback;
    }

    /**
     * Post runnable with delay
     * 延迟执行可运行对象
     *
     * @param r Runnable to execute
     * @param delayMs Delay in milliseconds
     */
    public final void postDelayed(Runnable r, int delayMs) {
        // Runs r on the main looper after delayMs; sendData and startIndicateLoop pass 0, and
        // onInitComplete passes 2000.
        handler.postDelayed(r, delayMs);
    }

    /**
     * Handle wrong number event
     * 处理错误号码事件
     */
    public void onWrongNumber(String message) {
        // Only logs; parseResponse sends the UI event for DDCWHM.
        Log.w(LOG_TAG_EVENT, "EventWrongNumber: " + message);
    }


    /**
     * Connect to device
     * 连接到设备
     *
     * @param macAddress MAC address of device
     * @param callback GATT callback implementation
     */
    public void connect(String macAddress, MMBleGattCallback callback) {
        // The callback is stored here and also captured directly by the listener below, which
        // calls it.
        this.gattCallback = callback;
        // CONNECT_TIMEOUT_MS bounds the attempt; the outcome arrives through one of the three
        // overrides below.
        bleManager.connect(macAddress, CONNECT_TIMEOUT_MS, new ConnectCallback() {
            @Override
            public void onConnected(BluetoothGatt gatt, int status) {
                // Handle successful connection
                // 处理连接成功
                initialized = false;
                Log.i(LOG_TAG, "连接成功！");
                // Starts discovery; its result arrives in onServicesDiscovered, which starts the
                // protocol.
                gatt.discoverServices();
                callback.onConnectSuccess(gatt, status);
            }

            @Override
            public void onFailure(BleOperationException exception) {
                 // Handle connection failure
                 // 处理连接失败
                Log.i(LOG_TAG, "连接失败或连接中断：\n" + exception.toString());
                disconnect();
                // The caller is told with a null argument, so the exception details appear only in
                // the log.
                callback.onConnectFailure(null);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // Handle services discovered
                 // 处理服务发现
                Log.i(LOG_TAG, "服务被发现！");
                // The manager is told the services are ready before this code checks for the fee7
                // service.
                bleManager.onServicesReady();

                List<BluetoothGattService> services = gatt.getServices();
                BluetoothGattService targetService = null;

                // Find target service
                // 找到目标服务
                for (int i = 0; i < services.size(); i++) {
                    BluetoothGattService service = services.get(i);
                    String serviceUuid = String.valueOf(service.getUuid()).toLowerCase();
                    // Matched by substring on the lower-cased UUID; if several services match, the
                    // last one is kept.
                    if (serviceUuid.contains("fee7")) {
                        targetService = services.get(i);
                    }
                }
                // Without the fee7 service, the link is dropped and reported as a connect failure.
                if (targetService == null) {
                    disconnect();
                    callback.onConnectFailure(null);
                    return;
                }

                // Check characteristics
                 // 检查特征
                List<BluetoothGattCharacteristic> characteristics = targetService.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    String charUuid = characteristic.getUuid().toString().toLowerCase();
                    if (charUuid.contains("fec7")) {
                    }
                    if (charUuid.contains("fec8")) {
                    }
                }

                servicesReady = true;
                callback.onServicesDiscovered(gatt, status);
                // onConnectResult(true) starts the indicate loop and sends the connected event to
                // the UI.
                onConnectResult(servicesReady);
            }
        });
    }

     /**
     * Handle connect result event
     * 处理连接结果事件
      *
     @param success Whether connection was successful
     */
    public void onConnectResult(boolean success) {
        // Only the true case acts; false leaves state and flags unchanged.
        if (success) {
            // The indicate loop is armed before the UI event, so device requests are handled from
            // this point on.
            startIndicateLoop();
            Log.w(LOG_TAG_EVENT, "EventEditUserConnect: 蓝牙连接成功");
            // state 1 means connected. onInitComplete, onTemperature and onGlucoseValue later move
            // it to 2, 3 and back to 0.
            state = 1;
            initialized = false;
            deviceCallback.deviceMsgCallBack(EVENT_BLE_CONNECTED, initializingMsg);
        }
    }

     /**
     * Assemble complete packet from fragments
     * 从片段组装完整数据包
      *
     @param characteristic BluetoothGattCharacteristic with data
     * @return Complete packet
     */
    public byte[] assemblePacket(BluetoothGattCharacteristic characteristic) {
        // Joins fragments in arrival order into firstPacket. It returns the complete packet, or
        // null while more fragments are due.
        Log.d(LOG_TAG, HexConverter.encodeHex(characteristic.getValue()));

        // A fragment whose hex starts with "fe" begins a new packet. It clears the previous
        // length and keeps this fragment as the head. The head is returned at once if it already
        // holds the whole message; otherwise null is returned until the last fragment arrives.
        if (HexConverter.encodeHex(characteristic.getValue()).startsWith("fe")) {
            // First packet received
            expectedLength = 0;
            firstPacket = null;
            firstPacket = characteristic.getValue();
            // Bytes 2 and 3 are read big-endian as the total length. For a head starting fe 01 00
            // 28, expectedLength is 0x0028 = 40, so a 20-byte head returns null and waits for
            // more.
            expectedLength = ((characteristic.getValue()[2] & 0xFF) << 8) + (characteristic.getValue()[3] & 0xFF);
            if (firstPacket.length >= expectedLength) {
                return firstPacket;
            }
            return null;
        } else {
            // Subsequent packet
            // 后续数据包
            if (characteristic.getValue().length > 19 && characteristic.getValue()[19] != 0
                    && firstPacket.length + 20 < expectedLength) {
                // Middle packet 中间包
                packet = characteristic.getValue();
                // firstPacket is extended with each middle fragment, and null is returned until
                // the last fragment arrives.
                assembled = new byte[firstPacket.length + packet.length];
                // Copies the old buffer, then the new fragment. For a 60-byte message in 20-byte
                // fragments, the second fragment passes the middle test (20 + 20 < 60) and the
                // buffer grows to 40.
                for (int i = 0; i < assembled.length; i++) {
                    if (i < firstPacket.length) {
                        assembled[i] = firstPacket[i];
                    } else {
                        assembled[i] = packet[i - firstPacket.length];
                    }
                }
                // firstPacket now holds the head plus every middle fragment received so far.
                firstPacket = assembled;
                return null;
            } else {
                 // Last packet 最后一个包
                packet = characteristic.getValue();
                // The last fragment is joined the same way as a middle one, and the full result
                // is logged and returned.
                assembled = new byte[firstPacket.length + packet.length];
                // The third fragment fails the middle test (40 + 20 is not below 60), lands here,
                // and the 60-byte result is returned. A fragment of 19 bytes or fewer, or one
                // whose byte 19 is 0, also counts as last whatever the running length.
                for (int i = 0; i < assembled.length; i++) {
                    if (i < firstPacket.length) {
                        assembled[i] = firstPacket[i];
                    } else {
                        assembled[i] = packet[i - firstPacket.length];
                    }
                }
                Log.d(LOG_TAG, "bao:" + HexConverter.encodeHex(assembled));
            }
        }
        // firstPacket is not cleared after a last fragment; the next fragment starting with fe
        // replaces it. The returned array is also kept in the assembled field.
        return assembled;
    }

    /**
     * Stop scanning for devices
     * 停止扫描设备
     */
    public void stopScan() {
        bleManager.stopScan();
    }

    /**
     * Start scanning for devices
     * 开始扫描设备
     *
     * @param callback Scan callback implementation
     */
    public void scan(IScanCallback callback) {
        // Both the field and the anonymous callback take this argument. The null check below reads
        // the captured argument, not the field.
        this.scanCallback = callback;
        bleManager.scan(new DeviceNameScanCallback(SCAN_FILTER_NAME, CONNECT_TIMEOUT_MS) {
            @Override
            public void onDevicesFound(BluetoothDevice[] devices) {
                 // Handle scan results
                // 处理扫描结果
                if (callback == null) {
                    return;
                }
                // Keyed by "name:mac". Two devices with the same name and address share one entry,
                // and the later one wins.
                HashMap results = new HashMap<>();
                for (int i = 0; i < devices.length; i++) {
                    BluetoothDevice device = devices[i];
                    String deviceName = device.getName();
                    String macAddress = device.getAddress();
                    BleLog.d(LOG_TAG, "device: " + deviceName + "  mac: " + macAddress);
                    HashMap<String, Object> deviceInfo = new HashMap<>();
                    deviceInfo.put("device", device);
                    deviceInfo.put("name", deviceName);
                    deviceInfo.put("mac", macAddress);
                    results.put(deviceName + ":" + macAddress, deviceInfo);
                }
                // Each batch of found devices is delivered in one map through a single
                // onScanResult call.
                callback.onScanResult(results);
            }
        });
    }

    /**
     * Handle finger temperature event
     * 处理手指温度事件
     */
    public void logFingerTemp(String temp) {
        Log.w(LOG_TAG_EVENT, "EventFingerWenDu: " + temp);
    }

    /**
     * Handle initialization complete event
     * 处理初始化完成事件
     */
    public void onInitComplete(boolean success) {
        // The lock and the initialized flag make the body run at most once until the flag is
        // cleared, even if a 0x2713 request arrives again.
        synchronized (lock) {
            if (!initialized) {
                initialized = true;
                Log.w(LOG_TAG_EVENT, "EventBleZhuangTai: 完成初始化,请点击开始检测");
                // The state test keeps the UI from moving backwards: once state has reached 3,
                // EVENT_READY is not sent again.
                if (state <= 2) {
                    state = 2;
                    deviceCallback.deviceMsgCallBack(EVENT_READY, envMeasuringMsg);
                }
                // The measurement starts two seconds later on the main looper, whether or not the
                // READY event was sent.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startMeasurement();
                    }
                }, 2000);
            }
        }
    }


    /**
     * Handle temperature status event
     * 处理温度状态事件
     */
    public void onTemperature(String data) {
        Log.w(LOG_TAG_EVENT, "EventWenDu: " + data + ",请插入手指");
        // Also moves state forward only: any state up to 3 becomes 3, and then the insert-finger
        // event fires.
        if (state <= 3) {
            state = 3;
            deviceCallback.deviceMsgCallBack(EVENT_INSERT_FINGER, insertFingerMsg);
        }
        // Also stored in the static lastCommand. CCSTAT$ is written without a new indicate
        // registration of its own.
        lastCommand = "CCSTAT$";
        ProtocolMessage message = bleManager.buildCommand(lastCommand);
        sendData(message.getPayload());
    }

    /**
     * Handle battery check event
     * 处理电池检测事件
     */
    public void onBatteryCheck(boolean data) {
        Log.w(LOG_TAG_EVENT, "电量检测:" + data);
        // Writes the power check command, then adds another indicate registration.
        sendData(bleManager.buildCommand(POWER_CHECK_COMMAND).getPayload());
        startIndicateLoop();
    }

    /**
     * Handle finger status event
     * 处理手指状态事件
     */
    public void onFingerStatus(String data) {
        if (data.contains("放入")) {
        }
    }

    /**
     * Handle environment check event
     * 处理环境检测事件
     */
    public void onEnvCheck(boolean data) {
        // parseResponse passes only true; false does nothing.
        if (data) {
            ProtocolMessage message = bleManager.buildCommand("CCHJJC$");
            // Only the command is written here; the indicate handler that led to this call re-arms
            // the loop afterwards.
            sendData(message.getPayload());
            Log.w(LOG_TAG_EVENT, "EventHuanJingJianCe: 开始环境检测");
        }
    }

    /**
     * Handle glucose value event 处理血糖值事件
     *
     * @param glucoseValue Glucose measurement value
     */
    public void onGlucoseValue(String glucoseValue) {
        Log.w(LOG_TAG_EVENT, "EventXueTangZhi: 血糖值:" + glucoseValue);

        // Prepare result data
        // 准备结果数据
        JSONObject result = new JSONObject();
        try {
            // state returns to 0 and initialized is cleared, so a later session's READY and INSERT
            // events can fire again.
            initialized = false;
            state = 0;
            // deviceType is fixed at 4, and the value stays the string that parseResponse
            // produced.
            result.put("deviceType", 4);
            result.put("glucoseValue", glucoseValue);
            // The result goes through onParseCallback rather than deviceMsgCallBack.
            deviceCallback.onParseCallback(0, result.toString(), true);
            // Disconnect and release run inside the try after the callback; a JSONException from
            // put skips both of them.
            bleManager.disconnect();
            bleManager.release();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle parameter error event
     * 处理参数错误事件
     */
    public void onParamError(boolean data) {
        // Only logs; parseResponse calls this for CCFRCS and sends no reply beyond the usual ack.
        Log.w(LOG_TAG_EVENT, "EventCanShuError: 手指未放入");
    }
}
