/*
 * Drives a Bluetooth blood-pressure monitor end to end. start2 turns on the adapter, registers
 * discoveryReceiver and starts a repeating discovery scan. The first found device whose name
 * passes isValidDeviceName is paired if it isn't bonded yet, then an RFCOMM socket is opened and a
 * SocketThread feeds the received bytes into parseByte. parseByte assembles frames one byte at a
 * time, answers device requests with CommandBytes commands and reports pressure, results, status
 * and errors to three listeners. Any error frame, 3 s without a pressure frame during measurement,
 * or 11 failed connect attempts calls clearConnection, which drops the socket and scans again.
 */
package com.renrifen.sdk.core.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.renrifen.sdk.core.util.PairingHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BloodPressureClient {

    /**
     * Owns one socket and its two streams. run reads up to 1024 bytes at a time and passes exactly
     * the count read to parseBytes, so frame state lives in the outer class and a frame may span
     * several reads. Reading stops when read throws an IOException, for example after closeStreams
     * closes the socket from another thread.
     */
    private class SocketThread extends Thread
    {
        private BluetoothSocket socket;
        private InputStream inputStream;
        private OutputStream outputStream;

        /**
         * If a stream can't be obtained it stays null; with inputStream null, run exits at once.
         */
        public SocketThread(BluetoothSocket socket)
        {
            this.socket = socket;
            try {
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Closes input, output and socket in that order, nulling each so a second call skips it;
         * all three share one try, so a failure stops the closes after it.
         */
        public void closeStreams()
        {
            try {
                if(inputStream!=null)
                {
                    inputStream.close();
                    inputStream=null;
                }
                if(outputStream!=null) {
                    outputStream.flush();
                    outputStream.close();
                    outputStream=null;
                }

                if(socket!=null)
                {
                    socket.close();
                    socket=null;
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the caller's thread; an IOException is dropped, so the caller gets no sign of a
         * failed send.
         */
        public void write(byte[]bytes)
        {
            try {
                outputStream.write(bytes);
            } catch (IOException e) {

            }
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            try {
                while (inputStream!=null) {
                    // read blocks until data arrives; a -1 at end of stream makes parseBytes loop
                    // zero times.
                    int result = inputStream.read(buffer);
                    parseBytes(buffer, result);
                }

            } catch (IOException e) {

            }
        }
    }



    /**
     * Non-null while a found device is being paired or connected, which makes discoveryReceiver
     * ignore further found devices.
     */
    private BluetoothDevice remoteDevice = null;
    private BluetoothAdapter bluetoothAdapter;
    private String deviceAddress = "";
    /**
     * Built from the identity frame and passed to every status callback; null until that frame
     * arrives.
     */
    private String serialNumber;
    private BluetoothSocket socket = null;
    /**
     * Set by the connect thread; startReceiving does nothing unless it is true.
     */
    private boolean connected = false;
    /**
     * Fixed service UUID passed to the RFCOMM socket factory.
     */
    private static final UUID serialUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private ConnectStatusListener connectStatusListener;
    private DataListener dataListener;
    private ExceptionListener exceptionListener;

    /**
     * Last status delivered to a listener; startMeasure needs STATUS_MEASURE_PREPARED.
     * notifyStatus only updates it when a ConnectStatusListener is set, so without one
     * startMeasure always reports TYPE_NOT_CONNECTED.
     */
    private ConnectStatus currentStatus;
    private SocketThread socketThread = null;
    /**
     * Holds the frame being assembled, indexed by frameIndex; the longest accepted frame is 20
     * bytes.
     */
    private byte[] receiveBuffer = new byte[1024];
    /**
     * Zeroed by startMeasure so only the first result frame of each measurement is reported.
     */
    private int resultCount = 0;

    /**
     * Written on the reader thread and read by handler when message 1 arrives.
     */
    private int systolic;
    private int diastolic;
    private int pulseRate;
    private String packetHex;

    private Context context;

    /**
     * Kept private so every instance gets a Context, which registerDiscoveryReceiver needs.
     */
    private BloodPressureClient() {}
    public BloodPressureClient(Context context)
    {
        this.context = context;
    }

    /**
     * frameIndex is where the next byte goes in receiveBuffer; frameRemaining counts bytes still
     * expected after index 3 and reaches 0 on the frame's last byte.
     */
    private int frameIndex = 0;
    private int frameRemaining = 0;

    /**
     * Bytes 0 and 1 must be 0xAA, byte 3 is a length L from 3, 4, 8, 10 or 15, and the frame ends
     * L+1 bytes after it, so it is L+5 bytes long. A bad header or length drops that byte and
     * restarts at index 0. Byte 2 goes to the default branch and decrements frameRemaining, which
     * index 3 then overwrites. On the last byte, bytes 4 and 5 choose the handling below.
     */
    private int parseByte(byte b)
    {
        receiveBuffer[frameIndex] = b;
        boolean restFrame = false;
        switch (frameIndex)
        {
            case 0:
                if(receiveBuffer[0] != (byte) 0xAA)
                {
                    frameIndex = 0;
                    return 0;
                }
                break;
            case 1:
                if(receiveBuffer[1] != (byte) 0xAA)
                {
                    frameIndex = 0;
                    return 0;
                }
                break;
            case 3:
                if(receiveBuffer[3] != 3 && receiveBuffer[3] != 4 && receiveBuffer[3] != 8
                        && receiveBuffer[3] != 10 && receiveBuffer[3] != 15)
                {
                    frameIndex = 0;
                    return 0;
                }

                // Example: L=3 gives 4, covering indices 4 to 7, an 8-byte frame; L=15 gives 16,
                // indices 4 to 19, enough for result fields up to index 18.
                if(receiveBuffer[3] == 3)
                {
                    frameRemaining = 4;
                }

                if(receiveBuffer[3] == 4)
                {
                    frameRemaining = 5;
                }

                if(receiveBuffer[3] == 8)
                {
                    frameRemaining = 9;
                }

                if(receiveBuffer[3] == 10)
                {
                    frameRemaining = 11;
                }

                if(receiveBuffer[3] == 15)
                {
                    frameRemaining = 16;
                }
                break;
            default:
                frameRemaining--;
                // At 0 the frame is complete; restFrame sends the index back to 0 after the
                // increment at the end.
                if(frameRemaining == 0)
                {
                    restFrame = true;
                    if(receiveBuffer[4] == 0x01)
                    {
                        if(receiveBuffer[5] == 0x01)
                        {
                            //同步命令
                            if(receiveBuffer[6]==0x00)
                            {
                                // A 01/01 frame is a device request: byte 6 of 0 is answered with
                                // the sync command, 1 with the prepare command, both written from
                                // the reader thread.
                                byte[] syncCommand = CommandBytes.getSyncCommand();
                                sendBytes(syncCommand);
                            }else if(receiveBuffer[6] == 0x01)
                            {

                                //准备测量的命令
                                byte[] prepareCommand = CommandBytes.getPrepareCommand();
                                sendBytes(prepareCommand);
                            }
                        }

                        if(receiveBuffer[5] == 0x05)
                        {
                            //气压
                            int p1 = (int)(receiveBuffer[7] & 0x0FF) * 256 +  ((receiveBuffer[10] ^ receiveBuffer[7]) & 0x0FF);
                            int p2 = (int)(receiveBuffer[8] & 0x0FF) * 256 +  ((receiveBuffer[11] ^ receiveBuffer[8]) & 0x0FF);
                            // Called on the reader thread, not through handler; dataListener must
                            // be set before measuring or this throws NullPointerException.
                            dataListener.onProcessDataChanged(p1, p2);

                            // Restarting the 3 s timer on every pressure frame makes it fire only
                            // after 3 s with no pressure frame.
                            timeoutTimer.cancel();
                            timeoutTimer.start();
                        }

                        if(receiveBuffer[5] == 0x07)
                        {
                            //结束（错误）
                            timeoutTimer.cancel();
                            // Codes 2, 4, 5, 6 and 7 get their own ErrorType and any other code
                            // becomes TYPE_MEASURE_ERROR_0; afterwards the connection is torn down
                            // from this reader thread and scanning resumes.
                            int errorCode = receiveBuffer[6] & 0x0FF;
                            if(errorCode == 0x02)
                            {
                                notifyException(new MonitorException(ErrorType.TYPE_MEASURE_ERROR_2));
                            }else if(errorCode == 0x04){
                                notifyException(new MonitorException(ErrorType.TYPE_MEASURE_ERROR_4));
                            }else if(errorCode == 0x05){
                                notifyException(new MonitorException(ErrorType.TYPE_MEASURE_ERROR_5));
                            }else if(errorCode == 0x06){
                                notifyException(new MonitorException(ErrorType.TYPE_MEASURE_ERROR_6));
                            }else if(errorCode == 0x07){
                                notifyException(new MonitorException(ErrorType.TYPE_MEASURE_ERROR_7));
                            }else{
                                notifyException(new MonitorException(ErrorType.TYPE_MEASURE_ERROR_0));
                            }

                            clearConnection();
                        }

                        if(receiveBuffer[5] == 6)
                        {

                            if(resultCount == 0) {
                                //结束（结果）
                                timeoutTimer.cancel();

                                // Big-endian 16-bit values at bytes 13-14, 15-16 and 17-18;
                                // masking the shifted byte with 0xff00 removes its sign extension.
                                // Example: b13=0x00, b14=0x78 gives 120.
                                systolic = (receiveBuffer[14] & 0x0ff) | ((receiveBuffer[13] << 8) & 0x0ff00);

                                diastolic = receiveBuffer[16] & 0x0ff | ((receiveBuffer[15] << 8) & 0x0ff00);

                                pulseRate = receiveBuffer[18] & 0x0ff | ((receiveBuffer[17] << 8) & 0x0ff00);

                                resultCount++;
                                // Message 1 makes handler call onResultDataChanged on its own
                                // thread with the three fields just set.
                                handler.sendEmptyMessage(1);
                            }
                        }

                    }

                    if(receiveBuffer[4] == 0x04)
                    {

                        if(receiveBuffer[5] == 0x03)
                        {
                            // Bytes 6, 7 and 8 each map to a four-digit code; a value not listed
                            // leaves "9999".
                            String series = "9999";

                            switch (receiveBuffer[6])
                            {
                                case 0x01:
                                    series = "0001";
                                    break;

                                case 0x02:
                                    series = "0002";
                                    break;
                            }

                            String type = "9999";

                            switch (receiveBuffer[7])
                            {
                                case 0x01:
                                    type = "0001";
                                    break;

                                case 0x02:
                                    type = "0002";
                                    break;

                                case 0x03:
                                    type = "0003";
                                    break;
                            }

                            String version = "9999";

                            switch (receiveBuffer[8])
                            {
                                case 0x50:
                                    version = "0080";
                                    break;

                                case 0x51:
                                    version = "0081";
                                    break;

                                case 0x52:
                                    version = "0082";
                                    break;

                                case 0x53:
                                    version = "0083";
                                    break;
                            }

                            String productDate = series + type + version;

                            // Bytes 9 to 11 become two-digit decimals, or three digits for values
                            // of 100 or more, followed by bytes 12-13 as a 16-bit value padded to
                            // four digits; values above 9999 stay as they are. Example: 5, 12, 30
                            // then 0x00, 0x07 give "0512300007".
                            StringBuilder serialNumberBuilder = new StringBuilder();
                            for(int i=9; i<12; ++i)
                            {
                                int n = (receiveBuffer[i] & 0x0FF);
                                String s = n<10?"0" + n:"" + n;
                                serialNumberBuilder.append(s);
                            }

                            int smallNumber = (receiveBuffer[12] & 0x0FF) * 256 + (receiveBuffer[13] & 0x0FF);

                            // pad the number to four digits
                            if(smallNumber >= 1000)
                            {
                                serialNumberBuilder.append(smallNumber);
                            }else if(smallNumber < 1000 && smallNumber >= 100)
                            {
                                serialNumberBuilder.append("0");
                                serialNumberBuilder.append(smallNumber);
                            }else if(smallNumber < 100 && smallNumber >= 10)
                            {
                                serialNumberBuilder.append("0");
                                serialNumberBuilder.append("0");
                                serialNumberBuilder.append(smallNumber);
                            }else if(smallNumber < 10 && smallNumber >= 0)
                            {
                                serialNumberBuilder.append("0");
                                serialNumberBuilder.append("0");
                                serialNumberBuilder.append("0");
                                serialNumberBuilder.append(smallNumber);
                            }


                            String sn = serialNumberBuilder.toString();
                            serialNumber = serialNumberBuilder.toString();

                            // Joins a fixed prefix, the productDate codes and the serial digits.
                            packetHex = "003700010082" + "02" + productDate + sn;

                            try {
                                // Blocks this reader thread for 500 ms, so no incoming bytes are
                                // parsed before the init command goes out.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            byte[] configCommand = CommandBytes.getInitCommand();
                            sendBytes(configCommand);

                        }

                        if(receiveBuffer[5] == 0x04)
                        {

                            //电池电量
                            int i = (receiveBuffer[6] & 0x0FF) * 256 + (receiveBuffer[7] & 0x0FF);
                            float f = (float) ((float)i / 1000.0);


                            // This 04/04 frame is the only place the client reaches
                            // STATUS_MEASURE_PREPARED, which startMeasure requires; the listener
                            // is called on the reader thread.
                            notifyStatus(ConnectStatus.STATUS_MEASURE_PREPARED, serialNumber);

                        }
                    }



                    if(receiveBuffer[4] == 0x03 && receiveBuffer[5] == 0x02 && receiveBuffer[6] != 0x00)
                    {
                        byte resultStatus = receiveBuffer[6];
                    }
                }
                break;
        }
        // Advance past the stored byte; a finished frame goes back to 0 to wait for the next
        // header.
        frameIndex++;
        if(restFrame) {
            frameIndex = 0;
        }
        return 0;
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the client. Message 0 carries a ConnectStatus in obj; message 1 signals that
     * systolic, diastolic and pulseRate hold a new result.
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 0: {

                        notifyStatus((ConnectStatus) msg.obj, serialNumber);
                    }
                    break;

                case 1:
                    dataListener.onResultDataChanged(systolic, diastolic, pulseRate);
                    break;
            }
        }
    };

    /**
     * Looks up createInsecureRfcommSocketToServiceRecord by reflection; getDeclaredMethod only
     * sees methods declared in that exact class, so passing a subclass fails. Any failure returns
     * null, which connectSocket then meets as a NullPointerException on connect and counts as a
     * failed attempt.
     */
    public static BluetoothSocket createSocket(Class btDeviceInstance,
                                               BluetoothDevice btDevice, UUID serviceUuid) {

        BluetoothSocket bluetoothSocket =  null;
        Method m = null;
        try {
            m = btDeviceInstance.getDeclaredMethod("createInsecureRfcommSocketToServiceRecord", UUID.class);
            bluetoothSocket = (BluetoothSocket)(m!=null? m.invoke(btDevice, serviceUuid) : null);
            return bluetoothSocket;
        } catch (Exception e) {

        }
        return bluetoothSocket;
    }

    /**
     * Joins the three values as comma-separated label:value pairs: key first, then time, then the
     * package name under the "method" label.
     */
    private String buildAuthString(String packageName, String timeString, String secuirtyKey) {
        return "secret:" + secuirtyKey + ',' + "time:" + timeString + ',' + "method:" + packageName;
    }

    /**
     * The callback runs on whatever thread calls this; the receiver, reader thread and handler all
     * do.
     */
    private void notifyStatus(ConnectStatus connectStatus, String number) {
        if(connectStatusListener!=null)
        {
            connectStatusListener.onConnectStatusChanged(connectStatus, number);
            this.currentStatus = connectStatus;
        }
    }

    private void notifyException(MonitorException exception)
    {
        if(exceptionListener!=null)
        {
            exceptionListener.onExceptionOcurred(exception);
        }
    }

    /**
     * Requires a running SocketThread; after clearConnection or close socketThread is null and
     * this throws NullPointerException.
     */
    private void sendBytes(byte[]bytes)
    {
        socketThread.write(bytes);
    }

    /**
     * Needs exactly 13 characters starting with "RBP", a month 1 to 12 at positions 5-6 and a day
     * 1 to 31 at positions 7-8. Example: "RBPxx0315xxxx" passes with month 3 and day 15.
     * Non-digits at those positions make Integer.valueOf throw NumberFormatException, which isn't
     * caught here.
     */
    private boolean isValidDeviceName(String deviceName)
    {
        if(deviceName!=null && deviceName.length() == 13)
        {
            String subString13 = deviceName.substring(0, 3);
            if(subString13.equals("RBP"))
            {
                Integer month = Integer.valueOf(deviceName.substring(5, 7));
                if(month>=1 && month<=12)
                {
                    Integer day = Integer.valueOf(deviceName.substring(7, 9));
                    if(day>=1 && day<= 31)
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex digits: negative bytes are shifted by 256 and
     * single digits get a leading zero, so -1 gives "ff" and 10 gives "0a". Returns an empty
     * string if MD5 is unavailable.
     */
    private String md5Hex(String value)
    {
        String string = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(value.getBytes());
            byte b[] = messageDigest.digest();

            StringBuffer stringBuffer = new StringBuffer("");

            for (int i = 0; i < b.length; i++) {
                int ib = b[i];
                if(ib < 0)
                {
                    ib = 256 + ib;
                }

                if (ib < 16) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(Integer.toHexString(ib));
            }

            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException ex) {
        }

        return string;
    }

    /**
     * Closing the streams makes the reader's blocked read throw, which ends SocketThread. Clearing
     * remoteDevice lets discoveryReceiver accept the next found device, and startScanning restarts
     * discovery.
     */
    private void clearConnection()
    {
        if(socketThread!=null)
        {
            socketThread.closeStreams();
            socketThread = null;
        }


        currentStatus = null;
        remoteDevice = null;
        deviceAddress = null;
        startScanning();
    }

    /**
     * Without Bluetooth hardware it reports TYPE_NO_AVAILABLE_BT and leaves bluetoothAdapter null,
     * which start2 checks. An adapter still off after the enable request is only reported, and
     * start2 carries on.
     */
    private void initAdapter()
    {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter==null)
        {
            notifyException(new MonitorException(ErrorType.TYPE_NO_AVAILABLE_BT));
            return;
        }


        if(!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        if(!bluetoothAdapter.isEnabled()) {
            notifyException(new MonitorException(ErrorType.TYPE_BT_ENABLED_FAILED));
        }
    }

    /**
     * discoveryReceiver acts only on ACTION_FOUND and ACTION_BOND_STATE_CHANGED; the two adapter
     * actions fall through both branches. Each registration needs a matching
     * unregisterDiscoveryReceiver.
     */
    private void registerDiscoveryReceiver()
    {
        IntentFilter filterFound = new IntentFilter();
        filterFound.addAction(BluetoothDevice.ACTION_FOUND);
        filterFound.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filterFound.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filterFound.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(discoveryReceiver, filterFound);
    }

    /**
     * Runs on a new thread. An unbonded device starts pairing through PairingHelper, and the later
     * BOND_BONDED broadcast makes discoveryReceiver call connectSocket. An already bonded device
     * posts STATUS_PAIRED and connects at once. A device in BOND_BONDING gets nothing here and
     * waits for that broadcast.
     */
    private void pairDevice()
    {
        new Thread()
        {

            @Override
            public void run() {
                try {
                    BluetoothDevice tempDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
                    int bondState = tempDevice.getBondState();

                    if (bondState == BluetoothDevice.BOND_NONE) {
                        PairingHelper.pair(deviceAddress, "1234");

                    } else if (bondState == BluetoothDevice.BOND_BONDED) {
                        Message message = handler.obtainMessage(0, ConnectStatus.STATUS_PAIRED);
                        handler.sendMessage(message);

                        connectSocket();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Makes up to 11 attempts on a new thread: each failure closes the socket, sleeps 300 ms and
     * counts, and once count reaches 11 the connection is cleared and scanning restarts. Scanning
     * is stopped first and discovery is cancelled before each attempt, so the adapter isn't
     * scanning while connecting.
     */
    private void connectSocket()
    {
        new Thread()
        {
            public void run() {

                stopScanning();

                connected = false;
                int count = 0;
                while ((!connected)) {
                    try {
                        bluetoothAdapter.cancelDiscovery();
                        socket = createSocket(remoteDevice.getClass(), remoteDevice, serialUuid);
                        socket.connect();

                        Message message = handler.obtainMessage(0, ConnectStatus.STATUS_CONNECTED);
                        handler.sendMessage(message);
                        connected = true;

                        // Runs on this connect thread: starts the reader and sends the prepare
                        // command.
                        startReceiving();
                    } catch (Exception ex) {
                        ex.printStackTrace();

                        connected = false;
                        try {
                            if(socket!=null) {
                                socket.close();
                            }
                            Thread.sleep(300);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        count++;
                        if(count>10) {
                            clearConnection();
                            break;
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Replaces any earlier reader, resets the parser to a frame start, then sends the prepare
     * command, whose answers arrive through the new reader.
     */
    private void startReceiving()
    {
        if(remoteDevice!=null && socket!=null && connected)
        {
            if(socketThread!=null)
            {
                socketThread.closeStreams();
                socketThread = null;
            }

            socketThread = new SocketThread(socket);
            socketThread.start();

            frameIndex = 0;
            byte[] prepareCommand = CommandBytes.getPrepareCommand();
            sendBytes(prepareCommand);
        }
    }

    /**
     * Entry point: adapter first, then the receiver, then clearConnection, whose startScanning
     * begins the scan loop.
     */
    public void start2()
    {
        initAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        registerDiscoveryReceiver();
        clearConnection();
    }

    public void setConnectStatusListener(ConnectStatusListener listener)
    {
        this.connectStatusListener = listener;
    }

    public void setExceptionListener(ExceptionListener listener)
    {
        this.exceptionListener = listener;
    }

    public void setDataListener(DataListener listener)
    {
        this.dataListener = listener;
    }

    public void parseBytes(byte[] bytes, int length)
    {
        for(int i=0; i<length; ++i)
        {
            parseByte(bytes[i]);
        }
    }

    /**
     * Only acts in STATUS_MEASURE_PREPARED: it clears resultCount, sends the start command and
     * arms the 3 s timeout, which pressure frames then keep rearming.
     */
    public void startMeasure()
    {
        if(currentStatus==ConnectStatus.STATUS_MEASURE_PREPARED)
        {
            resultCount = 0;

            byte[] startCommand = CommandBytes.getStartMeasureCommand();
            sendBytes(startCommand);
            timeoutTimer.cancel();
            timeoutTimer.start();
        }else{
            notifyException(new MonitorException(ErrorType.TYPE_NOT_CONNECTED));
        }
    }

    /**
     * Stops the timeout, discovery and scan timer, then closes the socket streams, which ends the
     * reader thread. The broadcast receiver stays registered until unregisterDiscoveryReceiver is
     * called.
     */
    public void close()
    {
        if(socketThread!=null)
        {

        }

        timeoutTimer.cancel();

        bluetoothAdapter.cancelDiscovery();

        if(socketThread!=null)
        {
            try {
                socketThread.inputStream.close();
                socketThread.outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socketThread.closeStreams();
            socketThread = null;
        }

        stopScanning();
    }

    public void unregisterDiscoveryReceiver()
    {
        context.unregisterReceiver(discoveryReceiver);
    }

    /**
     * Drops the current connection and starts scanning again.
     */
    public void reset()
    {
        clearConnection();
    }

    /**
     * 3 s watchdog whose 1 s ticks do nothing. startMeasure arms it, each pressure frame rearms
     * it, and result or error frames cancel it; when it finishes it reports TYPE_CONNECT_DISRUPTED
     * and tears down the connection.
     */
    private CountDownTimer timeoutTimer = new CountDownTimer(1000 * 3, 1000){
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            notifyException(new MonitorException(ErrorType.TYPE_CONNECT_DISRUPTED));

            clearConnection();
        }
    };

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice tempRemoteDevice = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The action test short-circuits first, so getName is only reached for device actions.
            // The remoteDevice null check stops repeated found events from starting a second
            // pairing.
            if (BluetoothDevice.ACTION_FOUND.equals(action) && isValidDeviceName(tempRemoteDevice.getName())) {
                if (remoteDevice == null) {
                    notifyStatus(ConnectStatus.STATUS_PAIRING, serialNumber);
                    stopScanning();

                    remoteDevice = tempRemoteDevice;
                    deviceAddress = remoteDevice.getAddress();
                    pairDevice();
                }
            }
            else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)
                    && tempRemoteDevice.getBondState() == BluetoothDevice.BOND_BONDED
                    && isValidDeviceName(tempRemoteDevice.getName()))
            {
                notifyStatus(ConnectStatus.STATUS_PAIRED, serialNumber);
                connectSocket();
            }
        }

    };
    /**
     * Both are null when no scan runs. A cancelled TimerTask can't be scheduled again, which is
     * why stopScanning discards it and startScanning builds a new one.
     */
    private Timer scanTimer;
    private TimerTask scanTask;

    /**
     * Schedules the task at once and then every 4000 ms; each run calls startDiscovery again.
     */
    public void startScanning()
    {
        stopScanning();

        if(scanTimer==null) {
            scanTimer = new Timer();
            if(scanTask==null)
            {
                scanTask = new TimerTask() {
                    @Override
                    public boolean cancel() {
                        // Spins until the adapter reports discovery has stopped, so stopScanning
                        // returns only after discovery has ended.
                        while(bluetoothAdapter.isDiscovering())
                        {
                            bluetoothAdapter.cancelDiscovery();
                        }

                        return super.cancel();
                    }



                    @Override
                    public void run() {
                        if (!bluetoothAdapter.isDiscovering()) {
                            bluetoothAdapter.cancelDiscovery();
                        }
                        bluetoothAdapter.startDiscovery();
                    }
                };
            }

            if(scanTimer!=null && scanTask!=null)
            {
                scanTimer.schedule(scanTask, 0, 4000);
            }
        }
    }

    /**
     * Each part is skipped when already null, so repeated calls do nothing.
     */
    public void stopScanning()
    {
        if(scanTimer!=null)
        {
            scanTimer.cancel();
            scanTimer = null;
        }
        if(scanTask!=null)
        {
            scanTask.cancel();
            scanTask = null;
        }
    }

    public interface ProgressListener
    {
        public void onProgress(float percent);
    }

    public interface ConnectStatusListener
    {
        /**
         * number is the current serialNumber, null before the identity frame.
         */
        public void onConnectStatusChanged(ConnectStatus connectStatus, String number);
    }

    public interface ExceptionListener{
        public void onExceptionOcurred(MonitorException exception);
    }

    /**
     * onResultDataChanged runs on handler's thread, onProcessDataChanged on the reader thread.
     */
    public interface DataListener{
        public void onResultDataChanged(int systolic, int diastolic, int pulseRate);
        public void onProcessDataChanged(int p1, int p2);
    }
}
