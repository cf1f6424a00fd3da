/*
 * Drives the read protocol with the glucose adapter over Bluetooth LE. A connection starts service
 * discovery, and discovery starts ReadModelNameTask. Each notification on the data characteristic
 * is answered by writing a one-byte command to the reader's control characteristic. Single-byte
 * notifications are status codes that advance ConnectionState and keep polling the adapter. Longer
 * notifications are text lines (model, serial, record count, records), and each one is
 * acknowledged by writing 6. Error outcomes set the reader's error code and message, then signal
 * dataReceived so that whatever waits on it learns the read has ended.
 */
package com.sdk.glucose;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.sdk.config.Config;

class GattCallback extends BluetoothGattCallback {
    /**
     * Shared handle used to reach the GlucoseScanner (task.manager), and through it the reader,
     * the executor and the log builders.
     */
    final GattConnectTask task;

    GattCallback(GattConnectTask task) {
        this.task = task;
    }


    /**
     * Used by the codes that keep polling. DelayedWriteTask waits 1500 ms on the executor before
     * sending, so repeat polls are not sent back to back.
     */
    private void writeDelayed(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        task.manager.executor.submit(new DelayedWriteTask(this, gatt, characteristic));
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        // Fetched before the null check. Every reply in this method puts its command byte into
        // this one characteristic and then writes it.
        BluetoothGattCharacteristic writeCharacteristic = task.manager.reader.getControlCharacteristic();
        if (data == null) {
            Log.e("unexpected", "onCharacteristicChanged data is null");
        } else {
            try {
                // Held for the whole notification, including the early return for an unsupported
                // model, because the finally block releases it. Every dataReceived signal here
                // happens inside this lock.
                task.manager.reader.stateLock.lock();
                // A one-byte payload is a status code. Its raw byte is logged through new String,
                // so the logged text may not be printable.
                if (data.length == 1) {
                    byte status = data[0];
                    task.manager.fullLogBuilder.append("读取" + new String(data) + "\n");
                    switch (status) {

                        // Code 21 only records FINISH_COMMUNICATION. Nothing is written back, so
                        // the exchange waits for the next notification.
                        case 21:
                            task.manager.updateState(task.manager.reader, ConnectionState.FINISH_COMMUNICATION);
                            break;

                        // Code 32 is answered with 7 at once, and listeners receive a fresh
                        // INITIAL_STATUS.
                        case 32:
                            writeCharacteristic.setValue(new byte[]{7});
                            task.manager.fullLogBuilder.append("写入07\n");
                            task.manager.notifyProgress(task.manager.reader, new ReadStatus(ConnectionState.INITIAL_STATUS));
                            Log.w("status", "空闲");
                            gatt.writeCharacteristic(writeCharacteristic);
                            break;

                        // Code 6 writes 5 immediately, whereas codes 33 and 34 send the same 5
                        // through the delayed path.
                        case 6:
                            Log.w("status", "开始轮询血糖仪");
                            task.manager.updateState(task.manager.reader, ConnectionState.POLLING_DIEBETES_DEVICE);
                            writeCharacteristic.setValue(new byte[]{5});

                            task.manager.fullLogBuilder.append("写入05\n");
                            gatt.writeCharacteristic(writeCharacteristic);
                            break;

                        // Code 36 writes no reply. The error and the dataReceived signal end the
                        // read.
                        case 36:

                            Log.w("status", "未检测到血糖仪");
                            task.manager.updateState(task.manager.reader, ConnectionState.GlUCOSE_METER_NOT_CONNECTED);
                            task.manager.reader.setError(ErrorCode.GLUMETER_NOT_FOUNT);
                            task.manager.reader.setErrorMessage("未找到血糖仪");
                            task.manager.reader.dataReceived.signal();

                            break;

                        // Codes 33 and 34 resend 5 through writeDelayed. They keep looping about
                        // every 1.5 s until the adapter answers with a different code.
                        case 33:
                            Log.w("status", "正在轮询血糖仪");
                            task.manager.updateState(task.manager.reader, ConnectionState.POLLING_DIEBETES_DEVICE);
                            writeCharacteristic.setValue(new byte[]{5});

                            task.manager.fullLogBuilder.append("写入05\n");
                            writeDelayed(gatt, writeCharacteristic);
                            break;

                        case 34:
                            Log.w("status", "正在与血糖仪通讯");

                            task.manager.updateState(task.manager.reader, ConnectionState.COMMUNICATING);
                            writeCharacteristic.setValue(new byte[]{5});

                            task.manager.fullLogBuilder.append("写入05\n");
                            writeDelayed(gatt, writeCharacteristic);

                            break;

                        // Code 35 writes 2 immediately instead of polling again.
                        case 35:
                            Log.w("status", "与血糖仪通讯完成");
                            task.manager.updateState(task.manager.reader, ConnectionState.FINISH_COMMUNICATION);
                            writeCharacteristic.setValue(new byte[]{2});
                            task.manager.fullLogBuilder.append("写入02\n");
                            gatt.writeCharacteristic(writeCharacteristic);
                            break;

                        // Code 4 is the success end: it signals dataReceived without setting an
                        // error, unlike 36, 37 and the default branch.
                        case 4:
                            Log.w("status", "正常完成通讯,结束");

                            task.manager.reader.dataReceived.signal();
                            break;

                        case 37:
                            Log.w("status", "糖+与血糖仪通讯失败");

                            task.manager.updateState(task.manager.reader, ConnectionState.COMMUNICATE_FAILED);
                            task.manager.reader.setError(ErrorCode.DIEBETES_PLUS_GLUMETER_CONNECT_FAILED);
                            task.manager.reader.setErrorMessage("糖+与血糖仪通讯失败");
                            task.manager.reader.dataReceived.signal();

                            break;
                        // Any code not listed above ends the read as UNEXPECTED_EXCEPTION.
                        default:
                            task.manager.reader.setError(ErrorCode.UNEXPECTED_EXCEPTION);
                            task.manager.reader.setErrorMessage("与糖+通讯出现未知异常,请尝试重试");
                            task.manager.reader.dataReceived.signal();
                            break;
                    }
                } else if (data.length > 1) {
                    // The text is decoded with the platform default charset.
                    byte[] localData = characteristic.getValue();
                    String responseMessage = new String(localData);

                    task.manager.fullLogBuilder.append("读取" + responseMessage + "\n");
                    // Only multi-byte lines go into logBuilder. fullLogBuilder also gets the
                    // status bytes and the commands written.
                    task.manager.logBuilder.append("读取" + responseMessage + "\n");
                    Log.w("responseMessage", "responseMessage:" + responseMessage);

                    // The branches are tested in order: contains DEV_, starts with sn., starts
                    // with rn, otherwise a record. A line that matches several takes the first
                    // branch that fits.
                    if (responseMessage.contains("DEV_")) {
                        // The CRLF is removed so that the exact-name checks and deviceName see
                        // DEV_BAYER rather than DEV_BAYER followed by a line break.
                        String s1 = responseMessage.replace("\r\n", "");
                        // The model check only runs when Config.debugEnabled is set. Otherwise any DEV_
                        // line is accepted.
                        if (!s1.equals("DEV_BAYER") && !s1.equals("DEV_ROCHE") && Config.debugEnabled) {
                            //不支持的血糖仪型号,目前只支持拜耳和罗氏型号
                            task.manager.reader.setError(ErrorCode.NOT_SUPPORTED_GLUMETER);
                            task.manager.reader.setErrorMessage("不支持的血糖仪型号,目前只支持拜耳和罗氏型号");
                            task.manager.reader.dataReceived.signal();
                            return;
                        }
                        task.manager.deviceName = s1;
                        Log.w("status", "糖+开始传输数据");
                        Log.w("type", "型号:" + responseMessage);
                        writeCharacteristic.setValue(new byte[]{6});
                        gatt.writeCharacteristic(writeCharacteristic);

                    } else if (responseMessage.startsWith("sn.")) {
                        Log.w("status", "获取到血糖仪的sn号:" + responseMessage);

                        writeCharacteristic.setValue(new byte[]{6});
                        // Example: sn.AB12 leaves AB12, which has length 4, so eight zeros are
                        // appended to give AB1200000000. Serials of 12 or more characters are kept
                        // as they are.
                        String sn = responseMessage.replace("sn.", "");
                        int x = sn.length();
                        if (x < 12) {
                            for (int i = 0; i < 12 - x; i++) {
                                sn = sn + "0";
                            }
                        }
                        // In debug mode the serial is appended to the uppercased existing result
                        // instead of replacing it.
                        if (Config.debugEnabled) {
                            task.manager.reader.setResult(task.manager.reader.getResult().toUpperCase() + sn);
                        } else {
                            task.manager.reader.setResult(sn);
                        }
                        Log.i("sn", "now sn is:" + task.manager.reader.getResult());
                        // The 6 set above is sent only after the result has been stored.
                        gatt.writeCharacteristic(writeCharacteristic);

                    } else if (responseMessage.startsWith("rn")) {
                        Log.w("status", "总条数为:" + responseMessage.replace("rn.", ""));
                        // Example: rn.25 sets sampleCount to 25 after trimming. Text that is not a
                        // number throws here and ends in the catch as READ_ERROR.
                        task.manager.reader.setSampleCount(Integer.valueOf(responseMessage.replace("rn.", "").trim()));
                        writeCharacteristic.setValue(new byte[]{6});
                        gatt.writeCharacteristic(writeCharacteristic);
                    } else {

                        writeCharacteristic.setValue(new byte[]{6});


                        // Any other line is a data record. progressCount only advances once total is
                        // nonzero, because of the short-circuit. When progressCount reaches total,
                        // this line is the last one.
                        if (task.manager.reader.getSampleCount() != 0 && task.manager.reader.progressCount.incrementAndGet() == task.manager.reader.getSampleCount()) {
                            // Example with sampleCount 3: the third record brings progressCount to
                            // 3. READING_FINISHED is then notified before the record is added,
                            // whatever the record's prefix.
                            writeCharacteristic.setValue(new byte[]{6});
                            gatt.writeCharacteristic(writeCharacteristic);
                            task.manager.notifyProgress(task.manager.reader, task.manager.createStatus(ConnectionState.READING_FINISHED));

                            task.manager.reader.addRecord(new ReadingRecord(responseMessage));

                        } else {

                            // Before the last record, 6 is written for every line. Only lines
                            // starting with r. are stored and reported as READING_DATA.
                            gatt.writeCharacteristic(writeCharacteristic);
                            if (responseMessage.startsWith("r.")) {
                                task.manager.reader.addRecord(new ReadingRecord(responseMessage));
                                task.manager.notifyProgress(task.manager.reader, task.manager.createStatus(ConnectionState.READING_DATA));
                            }

                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while parsing or writing ends the read as READ_ERROR, still inside
                // stateLock.
                e.printStackTrace();
                task.manager.reader.setError(ErrorCode.READ_ERROR);
                task.manager.reader.setErrorMessage("读取失败");
                task.manager.reader.dataReceived.signal();
            } finally {
                task.manager.reader.stateLock.unlock();
            }
        }
    }


    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Wakes ReadModelNameTask, which waits on characteristicRead after requesting the model
        // characteristic.
        task.manager.reader.characteristicLock.lock();
        // characteristicLock is taken before super runs, so the signalAll below happens with the
        // lock held.
        super.onCharacteristicRead(gatt, characteristic, status);
        try {
            task.manager.reader.characteristicRead.signalAll();
        } finally {
            task.manager.reader.characteristicLock.unlock();
        }

    }


    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Connecting starts service discovery, which completes in onServicesDiscovered.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            task.manager.reader.connected = (true);
            gatt.discoverServices();

        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            task.manager.reader.connected = (false);
            // A disconnect reports an error only while a read is in progress. Otherwise only the
            // connected flag changes.
            if (task.manager.reader != null && task.manager.reader.getReading().get()) {

                task.manager.reader.setError(ErrorCode.BLUE_TOOTH_DISCONNECTED);
                task.manager.reader.setErrorMessage("读取过程中蓝牙设备被断开");
                // Signalled under stateLock, as in onCharacteristicChanged, so the signal cannot
                // interleave with notification handling.
                task.manager.reader.stateLock.lock();
                try {
                    task.manager.reader.dataReceived.signal();
                } finally {
                    task.manager.reader.stateLock.unlock();
                }
            }
        }
    }


    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
        Log.i("scan", "提交了scan的任务,threadName:" + Thread.currentThread().getId() + ":" + Thread.currentThread().getName());
        // The model check runs on the executor because it blocks for up to 5000 ms waiting for
        // onCharacteristicRead.
        task.manager.executor.submit(new ReadModelNameTask(this,gatt));


    }
}
