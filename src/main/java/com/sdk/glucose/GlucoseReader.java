/*
 * Drives one blocking read of a glucose meter over an already connected GATT link, and holds the
 * results and status that other threads fill in. readData2 reads one characteristic into result,
 * turns on notifications, writes a one-byte command to the control characteristic, then waits on
 * dataReceived under stateLock until it is signalled or the timeout passes. Other threads feed the
 * read through the public setters, locks and conditions: addRecord collects records, setError and
 * setErrorMessage report failures, and setProgress supplies the status that readData2 checks for
 * READING_FINISHED. GlucoseScanner shares stateLock and scanFinished to wait for a connection, and
 * close resets everything so the same instance can be scanned for again.
 */
package com.sdk.glucose;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.sdk.config.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @describe 数据读取相关
 */

public class GlucoseReader {
    public static final UUID READ_SERVICE_UUID = UUID.fromString("186bb418-5351-48b5-bf6d-2167639bc867");
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic controlCharacteristic;
    private int sampleCount;
    private String result;
    private StatusListener progressCallback;
    private ReadStatus progress;
    private List<ReadingRecord> records = new ArrayList<>();
    /**
     * Guards dataReceived and scanFinished; readData2 holds it for the whole read and
     * GlucoseScanner.startScan2 holds it while waiting for a connection.
     */
    public final Lock stateLock = new ReentrantLock();
    /**
     * Used with characteristicRead so readData2 can block up to 5 seconds for the
     * READ_SERVICE_UUID read; a signalling thread must hold this lock.
     */
    public final Lock characteristicLock = new ReentrantLock();
    public final Condition characteristicRead = characteristicLock.newCondition();
    // reading step
    private volatile int readState = 0;
    // read cmd flag
    public final Condition dataReceived = stateLock.newCondition();
    /**
     * Signalled by close (all waiters) and by GlucoseScanner.stopScanning (one waiter) to end a
     * waiting startScan2.
     */
    public final Condition scanFinished = stateLock.newCondition();
    private ErrorCode error = null;
    private String errorMessage = null;
    /**
     * Set for the duration of readData2, so a concurrent second call fails with
     * IS_ALREADY_READING; startScan2 also refuses while it is true.
     */
    private AtomicBoolean reading = new AtomicBoolean(false);
    /**
     * GlucoseScanner.createStatus uses this as the current count of a status; close resets it to
     * 0.
     */
    public AtomicInteger progressCount = new AtomicInteger(0);
    private int timeoutSeconds = 120;
    /**
     * True while close runs, so a concurrent close returns at once and startScan2 refuses with
     * IS_CLOSING.
     */
    public AtomicBoolean closing = new AtomicBoolean(false);

    private GlucoseScanner scanner;

    public GlucoseReader(BluetoothGatt gatt, GlucoseScanner scanner) {
        this.gatt = gatt;
        this.scanner = scanner;
    }

    /**
     * Used by GlucoseScanner, which creates the reader before any connection exists; gatt stays
     * null until setGatt.
     */
    public GlucoseReader(GlucoseScanner scanner) {
        this.scanner = scanner;
    }

    /**
     * Returns the live records list, which close later replaces rather than clears, so a returned
     * list keeps its contents. Device I/O happens only while readState is 0; after a successful
     * read it is 1, and later calls skip the device, send DONE again and return the same records.
     * Any failure leaves readState at 0 so the read can be retried.
     */
    public List readData2() throws GlucoseException {
        if (gatt == null)
            throw new GlucoseException(ErrorCode.READ_ERROR, "读取异常,连接为空,重新scan获取DiebetesPlus实例");
        // getAndSet checks and marks in one atomic step; the finally block clears the flag on
        // every exit from the try, including thrown exceptions.
        if (reading.getAndSet(true))
            throw new GlucoseException(ErrorCode.IS_ALREADY_READING, "已经正在读取中,请close后重试");
        stateLock.lock();
        try {
            switch (readState) {
                case 0:
                    BluetoothGattService glucoseService;
                    if ((glucoseService = gatt.getService(UUID.fromString("6ed025d2-622e-4b18-a14c-12999af2e0a0"))) == null)
                        throw new GlucoseException(ErrorCode.READ_ERROR, "读取血糖仪过程中出现异常,血糖仪6ed025d2-622e-4b18-a14c-12999af2e0a0无法获取数据");
                    // read sampleCount
                    characteristicLock.lock();
                    try {
                        BluetoothGattCharacteristic serviveCharacteristic = glucoseService.getCharacteristic(READ_SERVICE_UUID);
                        gatt.readCharacteristic(serviveCharacteristic);
                        // A timeout here is not an error: result becomes "-" and the read carries
                        // on, the same value toHex gives for a null value.
                        if (!characteristicRead.await(5, TimeUnit.SECONDS))
                            result = "-";
                        else
                            result = toHex(serviveCharacteristic.getValue()) + "";
                    } finally {
                        characteristicLock.unlock();
                    }

                    // readData2 does not consume these notifications itself; it only waits below
                    // for dataReceived. A missing characteristic causes a NullPointerException
                    // here, which surfaces as UNEXPECTED_EXCEPTION.
                    BluetoothGattCharacteristic characteristic = glucoseService.getCharacteristic(UUID.fromString("82d669f4-3b55-4b00-9241-7cb2c33b13b6"));
                    gatt.setCharacteristicNotification(characteristic, true);
                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    controlCharacteristic = glucoseService.getCharacteristic(UUID.fromString("b22e4c83-3fe0-4ba4-be15-cafeb00fda79"));

                    // Without a control characteristic no command is written, and the wait below
                    // lasts until something signals dataReceived or the timeout passes.
                    if (controlCharacteristic != null) {
                        byte[] readCmd = new byte[]{0x05};
                        controlCharacteristic.setValue(readCmd);
                        gatt.writeCharacteristic(controlCharacteristic);
                    }
                    // await releases stateLock while waiting, so the signalling thread can take
                    // it; false means timeoutSeconds passed without a signal.
                    boolean received = dataReceived.await(timeoutSeconds, TimeUnit.SECONDS);
                    // An error reported by another thread wins over a timeout, so the caller sees
                    // the device's own code instead of READ_DATA_TOO_LONG.
                    if (error != null) {
                        Log.e("readData()", "读取数据出现异常:" + error.toString());
                        throw new GlucoseException(error, errorMessage);
                    }
                    if (!received) {
                        throw new GlucoseException(ErrorCode.READ_DATA_TOO_LONG, "读取时间过久,打断读取,重新尝试scan获取新的DiebetesPlus");
                    }
                    if (error != null) {
                        throw new GlucoseException(error, errorMessage);
                    }
                    // A signal alone is not success; the last stored progress must be
                    // READING_FINISHED, otherwise the read counts as interrupted.
                    if (progress == null || progress.getState() != ConnectionState.READING_FINISHED) {
                        throw new GlucoseException(ErrorCode.READING_INTERUPTTED, "读取被打断");
                    }
                    readState = 1;
                default:
            }
        } catch (InterruptedException e) {
            throw new GlucoseException(ErrorCode.READ_ERROR, "读取时间过久,打断读取,重新尝试scan获取新的DiebetesPlus");
        } catch (GlucoseException e) {
            throw e;
        } catch (Exception e) {
            throw new GlucoseException(ErrorCode.UNEXPECTED_EXCEPTION, "未知系统异常", e);
        } finally {
            stateLock.unlock();
            reading.set(false);
        }

        // Reached only after a successful read; copies the last current and total into a DONE
        // status, leaving both unset if no progress was ever stored.
        ReadStatus status = new ReadStatus(ConnectionState.DONE);
        if (progress != null) {
            status.setCurrent(progress.getCurrent());
            status.setTotal(progress.getTotal());
        }
        notifyProgress(this, status);

        Log.w("log", Config.logFileEnabled + "");
        // Writes log files only when Config.logFileEnabled is true; the line above only logs the
        // flag.
        scanner.saveLogs();

        return records;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    /**
     * Closes the previous connection before storing the new one; passing null closes the old
     * connection and leaves none.
     */
    public synchronized void setGatt(BluetoothGatt gatt) {
        if (this.gatt != null) {
            this.gatt.close();
        }
        this.gatt = gatt;
    }

    /**
     * Hands the listener the previous and the new status, then stores the new one; the store
     * happens only when a listener exists and did not throw, and listener exceptions are logged,
     * not rethrown.
     */
    private static void notifyProgress(GlucoseReader reader, ReadStatus status) {
        try {
            if (reader.getProgressCallback() != null) {
                reader.getProgressCallback().onStatusChanged(reader.getProgress(), status);
                reader.setProgress(status);
            }

        } catch (Exception e) {
            Log.e("onProgress", "糖+回调进度监控函数出现异常", e);
        }
    }

    public void setControlCharacteristic(BluetoothGattCharacteristic controlCharacteristic) {
        this.controlCharacteristic = controlCharacteristic;
    }

    public void addRecord(ReadingRecord record) {
        records.add(record);
    }

    public void setError(ErrorCode error) {
        this.error = error;
    }

    public void setProgressCallback(StatusListener progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void setProgress(ReadStatus progress) {
        this.progress = progress;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setReading(AtomicBoolean reading) {
        this.reading = reading;
    }

    public String getDeviceName() {
        return scanner.getDeviceName();
    }

    /**
     * 设置读取的超时时间，默认是120秒。
     */
    public void setTimeout(int s) {
        this.timeoutSeconds = s;
    }

    /**
     * 替换读取过程中的回调函数
     */
    public void replaceProgressCallback(StatusListener callback) {
        this.progressCallback = callback;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getDeviceAddress() {
        return scanner.getDeviceAddress();
    }

    /**
     * 获取SDK的版本
     */
    public String getVersion() {
        return "1.3.2";
    }

    /**
     * 用完了，一定要关掉。
     */
    public void close() {
        // Pending GATTs are closed even when another close is already running and this call
        // returns early.
        scanner.closePendingGatts();
        // Only one close proceeds at a time; the finally block clears closing so the instance can
        // be closed again after reuse.
        if (closing.getAndSet(true)) {
            Log.i("close", "is already closing!");
            return;
        }
        try {
            if (gatt != null)
                gatt.close();
            // Marks the scanner closed and wakes every thread waiting on scanFinished.
            scanner.getClosed().set(true);
            try {
                stateLock.lock();
                scanFinished.signalAll();
            } finally {
                stateLock.unlock();
            }

            // Resetting readState to 0 and clearing error, progress and gatt makes the next
            // readData2 start again from the device on a new connection.
            result = null;
            records = new ArrayList<>();

            errorMessage = null;
            error = null;
            progressCallback = null;
            progress = null;
            controlCharacteristic = null;
            readState = 0;
            reading.set(false);
            gatt = null;
            progressCount.set(0);
        } finally {
            closing.set(false);
        }

    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public BluetoothGattCharacteristic getControlCharacteristic() {
        return controlCharacteristic;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public String getResult() {
        return result;
    }

    public ErrorCode getError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public ReadStatus getProgress() {
        return progress;
    }

    public StatusListener getProgressCallback() {
        return progressCallback;
    }

    public AtomicBoolean getReading() {
        return reading;
    }

    public int getTimeout() {
        return timeoutSeconds;
    }

    public volatile boolean finished = false;
    public volatile boolean connected;

    /**
     * Two lowercase hex digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0aff"; negative bytes
     * print as their unsigned value.
     */
    private static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "-";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
