/*
 * Finds a glucose meter over Bluetooth LE and returns the shared GlucoseReader once it has a
 * connection. initialize chooses a scan callback based on whether the adapter offers the newer LE
 * scanner, and every later start or stop of scanning casts that callback by the same test.
 * startScan2 starts scanning, then blocks on the reader's scanFinished condition under the
 * reader's stateLock for up to 40 seconds. handleDeviceFound stops scanning on a name match and
 * posts a GattConnectTask to the main looper; close and stopScanning also signal scanFinished.
 * Once the wait ends, startScan2 requires the reader to have a gatt and no error, and the scanner
 * keeps a queue of GATTs to close plus the buffers saveLogs writes.
 */
package com.sdk.glucose;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sdk.config.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @describe 扫描和连接
 */

public class GlucoseScanner {

    private BluetoothManager bluetoothManager;
    BluetoothAdapter adapter;
    Context context;

    /**
     * Holds a ScanCallback or a LeScanCallback, decided once in initialize; the casts elsewhere
     * assume hasBluetoothLeScanner still gives the same answer.
     */
    Object scanCallback;

    AtomicInteger counter = new AtomicInteger(0);
    String deviceName;
    String deviceAddress;
    StringBuilder logBuilder;
    StringBuilder fullLogBuilder;
    /**
     * Cleared by initialize and set by GlucoseReader.close.
     */
    AtomicBoolean closed = new AtomicBoolean(false);
    public static final String VERSION = "0811/21/49";
    ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 20, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(100));
    /**
     * One reader per scanner, created without a connection; startScan2 returns this same instance
     * each time.
     */
    GlucoseReader reader = new GlucoseReader(this);
    /**
     * GATT objects waiting to be closed; closePendingGatts drains it at the start of each scan and
     * each close.
     */
    public ArrayBlockingQueue gattQueue = new ArrayBlockingQueue(100);
    /**
     * Checked and set in startScan2 while holding reader.stateLock, and cleared by
     * handleDeviceFound on a match.
     */
    boolean scanning = false;

    public GlucoseScanner() {
    }

    /**
     * Current comes from progressCount; total comes from the last progress, but a non-zero
     * sampleCount overrides it, e.g. progress total 10 and sampleCount 25 give total 25.
     */
    static ReadStatus createStatus(GlucoseScanner scanner, ConnectionState state) {
        ReadStatus status = new ReadStatus(state);
        status.setCurrent(scanner.reader.progressCount.get());
        if (scanner.reader.getProgress() != null) {
            status.setTotal(scanner.reader.getProgress().getTotal());
        }
        if (scanner.reader.getSampleCount() != 0) {
            status.setTotal(scanner.reader.getSampleCount());
        }
        return status;
    }

    static void notifyProgress(GlucoseReader reader, ReadStatus status) {
        try {
            if (reader.getProgressCallback() != null) {
                reader.getProgressCallback().onStatusChanged(reader.getProgress(), status);
                reader.setProgress(status);
            }

        } catch (Exception e) {
            Log.e("onProgress", "糖+回调进度监控函数出现异常", e);
        }
    }

    /**
     * 处理扫描到的设备，只连接名称含有glucometer和mate的设备。
     */
    static void handleDeviceFound(GlucoseScanner scanner, BluetoothDevice device) {
        // Matching ignores case and needs both words anywhere in the name, e.g. "xGLUCOMETER-mate"
        // matches; null or empty names are skipped.
        if (!TextUtils.isEmpty(device.getName()) && device.getName().toLowerCase().contains("glucometer")
                && device.getName().toLowerCase().contains("mate")) {
            scanner.scanning = false;
            try {
                // Errors while stopping the scan are printed and ignored, so the connection is
                // still attempted.
                if (!scanner.hasBluetoothLeScanner()) {
                    scanner.adapter.stopLeScan((BluetoothAdapter.LeScanCallback) scanner.scanCallback);
                } else {
                    scanner.adapter.getBluetoothLeScanner().stopScan((ScanCallback) scanner.scanCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            scanner.deviceAddress = device.getAddress();
            // The connection is started on the main looper. If startScan2 is blocking that same
            // thread, this task cannot run until the wait ends.
            new Handler(scanner.context.getMainLooper()).post(new GattConnectTask(scanner, device));
        } else {
            Log.i("scan", "已经发现了一个设备,但是不是糖+:" + device.getName());
        }
    }

    /**
     * A status is sent only when no progress exists yet or its state differs, so repeating the
     * current state sends nothing.
     */
    static void updateState(GlucoseScanner scanner, GlucoseReader reader, ConnectionState state) {
        if (reader.getProgress() != null && reader.getProgress().getState() != state) {
            notifyProgress(reader, new ReadStatus(state));
        } else if (reader.getProgress() == null) {
            notifyProgress(reader, new ReadStatus(state));
        }
    }

    void updateState(GlucoseReader reader, ConnectionState state) {
        updateState(this, reader, state);
    }

    ReadStatus createStatus(ConnectionState state) {
        return createStatus(this, state);
    }

    void onDeviceFound(BluetoothDevice device) {
        handleDeviceFound(this, device);
    }

    static void dispatchProgress(GlucoseScanner scanner, GlucoseReader reader, ReadStatus status) {
        notifyProgress(reader, status);
    }

    /**
     * 支持5.0或以上的API。
     */
    final boolean hasBluetoothLeScanner() {
        // The reflective lookup returns false where the adapter has no such method; when the
        // method exists, the adapter must also return a non-null scanner.
        Method methodBluetoothLeScanner;
        try {
            methodBluetoothLeScanner = adapter.getClass().getMethod("getBluetoothLeScanner");
        } catch (NoSuchMethodException e) {
            return false;
        }
        return methodBluetoothLeScanner != null && adapter.getBluetoothLeScanner() != null;
    }

    public GlucoseReader getReader() {
        return reader;
    }

    /**
     * 初始化
     */
    public synchronized void initialize(Context context) throws GlucoseException {
        Log.i("version", "diemetes plus sdk version is:" + VERSION);
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
        if (adapter == null) throw new GlucoseException(ErrorCode.SERVICE_NOT_SUPPORT_BLUETOOTH, "找不到设备");
        if (!adapter.isEnabled()) throw new GlucoseException(ErrorCode.BLUE_TOOTH_NOT_OPEN, "蓝牙设备未打开");
        this.context = context;
        closed.set(false);
        if (scanCallback == null) {
            if (hasBluetoothLeScanner())
                this.scanCallback = new ScanResultCallback(this);
            else
                this.scanCallback = new LegacyScanCallback(this);
        }
    }


    public void setReader(GlucoseReader reader) {
        this.reader = reader;
    }

    public void setClosed(AtomicBoolean closed) {
        this.closed = closed;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Must follow initialize. Blocks the calling thread for up to 40 seconds, and a wake without a
     * connection, with a reader error or after a timeout ends in a GlucoseException.
     */
    public GlucoseReader startScan2() throws GlucoseException {
        if (context == null) {
            throw new GlucoseException(ErrorCode.NOT_INIT, "请先调用初始化方法");
        }
        if (reader.closing.get()) {
            throw new GlucoseException(ErrorCode.IS_CLOSING, "DiebetesPlus实例正在关闭");
        }
        closePendingGatts();
        logBuilder = new StringBuilder();
        fullLogBuilder = new StringBuilder();
        // scanning is checked under stateLock; on refusal the lock is released by hand because the
        // try/finally that unlocks it has not begun.
        reader.stateLock.lock();
        if (scanning) {
            reader.stateLock.unlock();
            throw new GlucoseException(ErrorCode.SCANNING_ALREADY_STARTED, "扫描已经启动,请等待扫描完毕");
        }
        try {
            if (!hasBluetoothLeScanner()) {
                adapter.startLeScan((BluetoothAdapter.LeScanCallback) scanCallback);
            } else {
                try {
                    adapter.getBluetoothLeScanner().startScan((ScanCallback) scanCallback);
                } catch (Exception e) {
                    adapter.startLeScan((BluetoothAdapter.LeScanCallback) scanCallback);
                }
            }
            // Scanning is already running when the reading and existing-gatt checks fail, so those
            // failures still pass through the finally block, which stops the scan and unlocks.
            scanning = true;
            if (reader.getReading().get()) {
                throw new GlucoseException(ErrorCode.IS_ALREADY_READING, "上一次的DiebetesPlus实例正在读取中,无法重新scan,请close()后再调用");
            }

            if (reader.getGatt() != null) {
                throw new GlucoseException(ErrorCode.SCANNING_ALREADY_STARTED, "请释放实例DiebetesPlus的蓝牙连接的资源");
            }
            Log.i("scan", "discovering is started:");
            // await releases stateLock while waiting so other threads can lock it and signal;
            // false means 40 seconds passed without a signal.
            if (!reader.scanFinished.await(40, TimeUnit.SECONDS)) {
                throw new GlucoseException(ErrorCode.SCAN_INTERUPTTED, "扫描时间过长为找到糖+设备,退出");
            }
            scanning = false;
            try {
                if (!hasBluetoothLeScanner()) {
                    adapter.stopLeScan((BluetoothAdapter.LeScanCallback) scanCallback);
                } else {
                    adapter.getBluetoothLeScanner().stopScan((ScanCallback) scanCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A wake with no gatt means the wait was ended, for example by stopScanning or close,
            // without a connection.
            if (reader.getGatt() == null) {
                stopScanning();
                throw new GlucoseException(ErrorCode.DIEBETES_PLUS_NOT_FOUND, "未找到糖+设备");
            }
            // An error recorded on the reader during connection closes the reader first, so the
            // caller gets the exception along with a reset reader.
            if (reader.getError() != null) {
                GlucoseException ex = new GlucoseException(reader.getError(), reader.getErrorMessage());
                reader.close();
                stopScanning();
                Log.e("ContentValues", "throw: " + ex.getMessage());
                throw ex;
            }
        } catch (InterruptedException e) {
            reader.close();
            stopScanning();
            Log.e("scan", "scan() 时间过长,被打断,建议重新尝试", e);
            throw new GlucoseException(ErrorCode.SCAN_INTERUPTTED, "等待scanning设备时间过长", e);
        } finally {
            // Runs on every exit from the try: it unlocks, signals any remaining waiter through
            // stopScanning and stops the scan again, ignoring stop errors.
            reader.stateLock.unlock();
            stopScanning();
            scanning = false;
            try {
                if (!hasBluetoothLeScanner()) {
                    adapter.stopLeScan((BluetoothAdapter.LeScanCallback) scanCallback);
                } else {
                    adapter.getBluetoothLeScanner().stopScan((ScanCallback) scanCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return reader;
    }

    /**
     * 将待关闭的GATT关闭。
     */
    public void closePendingGatts() {
        while (true) {
            BluetoothGatt g = (BluetoothGatt) gattQueue.poll();
            if (g == null) return;
            Log.i("scan", "Have found a gatt that need to be closed");
            g.close();
        }
    }

    /**
     * Does nothing unless Config.logFileEnabled is set and logBuilder has text. It writes two
     * files under TangLOGs in external storage, named from the current time to the second: one
     * holds logBuilder, and the one suffixed _allLOG holds fullLogBuilder. Write failures are
     * printed and skipped.
     */
    public void saveLogs() {
        if (Config.logFileEnabled) {
            if (logBuilder == null || logBuilder.length() == 0) return;
            File exportDir = new File(Environment.getExternalStorageDirectory(), "TangLOGs");
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }
            File file = new File(exportDir, new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + ".txt");
            File fileFull = new File(exportDir, new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + "_allLOG.txt");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(logBuilder.toString().getBytes());
                Log.w("log", file.getAbsolutePath());

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try (FileOutputStream fos = new FileOutputStream(fileFull)) {
                fos.write(fullLogBuilder.toString().getBytes());
                Log.w("log", fileFull.getAbsolutePath());

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * signal wakes at most one waiter on scanFinished and needs stateLock held, which is why it is
     * taken first. Before initialize, adapter is null and only counter is reset.
     */
    public void stopScanning() {
        counter.set(0);
        if (adapter != null) {
            reader.stateLock.lock();
            try {
                reader.scanFinished.signal();
            } finally {
                reader.stateLock.unlock();
            }
            try {
                if (!hasBluetoothLeScanner()) {
                    adapter.stopLeScan((BluetoothAdapter.LeScanCallback) scanCallback);
                } else {
                    adapter.getBluetoothLeScanner().stopScan((ScanCallback) scanCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public AtomicBoolean getClosed() {
        return closed;
    }
}
