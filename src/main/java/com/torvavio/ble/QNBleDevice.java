/*
 * Describes one scale found by scanning: its MAC address, Bluetooth name, signal strength,
 * advertising bytes and model details. loadModel fills in the model details by reading a file
 * stored for each device under the FileUtils base path, and saveModel writes them back to the same
 * path. Equality and hashing use only the MAC address. Parcelable support copies every field, so
 * the object can be passed between Android components.
 */
package com.torvavio.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torvavio.ble.utils.EncryptUtils;
import com.torvavio.ble.utils.FileUtils;

/**
 * 体脂秤设备对象， 可以通过{@link BleClient#scanDevices(String, String, ScanCallback2)}方法搜索到
 */
public class QNBleDevice implements Parcelable {
    /**
     * 经典蓝牙模式
     */
    public static final int MODE_CLASSIC = 0;
    /**
     * BLE模式
     */
    public static final int MODE_BLE = 1;
    /**
     * The device's identity: equals and hashCode use it, and its encrypted form names the model
     * file.
     */
    String macAddress;
    String deviceName;
    String modelName = "";
    int rssi;
    int deviceType;
    int protocolVersion;
    byte[] rawData;
    /**
     * loadModel does its lookup only while this is null; after it runs, this holds the
     * ScaleModel's internalModel, which saveModel persists.
     */
    String modelFilePath;
    BluetoothDevice bluetoothDevice;
    boolean screenOn;

    public QNBleDevice() {
    }

    /**
     * Takes the name from the BluetoothDevice, which must not be null.
     */
    public QNBleDevice(BluetoothDevice bluetoothDevice) {
        this(bluetoothDevice.getName(), bluetoothDevice);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other garbles every later field.
     */
    protected QNBleDevice(Parcel in) {
        macAddress = in.readString();
        deviceName = in.readString();
        modelName = in.readString();
        rssi = in.readInt();
        deviceType = in.readInt();
        protocolVersion = in.readInt();
        rawData = in.createByteArray();
        modelFilePath = in.readString();
        bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        screenOn = in.readByte() != 0;
    }

    public QNBleDevice(String deviceName, BluetoothDevice bluetoothDevice) {
        this.macAddress = bluetoothDevice.getAddress();
        this.deviceName = deviceName;
        this.bluetoothDevice = bluetoothDevice;
    }

    private String buildModelPath(Context context) {
        String basePath = FileUtils.getBasePath(context);
        // For base path B this gives B + "model/" + the encrypted MAC, so each device has its own
        // file.
        return basePath + "model/" + EncryptUtils.encrypt(macAddress);
    }

    String loadModelFile(Context context) {
        return FileUtils.readFile(buildModelPath(context));
    }

    boolean isSpecialType() {
        return deviceType == 2;
    }

    /**
     * 获取MAC地址
     *
     * @return MAC地址
     */
    public String getMacAddress() {
        return macAddress;
    }

    void loadModel(Context context) {
        if (modelFilePath == null) {
            // The saved file contents are read into modelFilePath first and passed with the device
            // name to ScaleModel.find. They are then replaced by the found model's internalModel,
            // so find must return a non-null model.
            modelFilePath = loadModelFile(context);
            ScaleModel model = ScaleModel.find(deviceName, modelFilePath);
            modelName = model.model;
            // deviceType comes from the model's method, which isSpecialType later tests against 2.
            deviceType = model.method;
            modelFilePath = model.internalModel;
        }
    }

    /**
     * 获取蓝牙名称
     *
     * @return 蓝牙名称
     */
    public String getDeviceName() {
        return deviceName;
    }

    void saveModel(Context context) {
        if (modelFilePath != null) {
            String destFile = buildModelPath(context);
            // Nothing is written while modelFilePath is null, for example before loadModel has run
            // on a newly scanned device.
            FileUtils.writeFile(modelFilePath, destFile);
        }
    }

    /**
     * 获取信号强度
     *
     * @return 信号强度
     */
    public int getRssi() {
        return rssi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取协议版本号
     *
     * @return 协议版本号
     */
    public int getProtocolVersion() {
        return protocolVersion;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof QNBleDevice) {
            QNBleDevice device = (QNBleDevice) obj;
            // Only the MAC strings are compared, in line with hashCode; name, RSSI and model are
            // ignored.
            return device.macAddress.equals(macAddress);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return macAddress != null ? macAddress.hashCode() : 0;
    }

    /**
     * 秤是否已开机(亮屏)
     */
    public boolean isScreenOn() {
        return screenOn;
    }

    /**
     * 获取原始广播数据
     *
     * @return 原始广播数据
     */
    public byte[] getRawData() {
        return rawData;
    }

    /**
     * 获取设备型号
     *
     * @return 设备型号
     */
    public String getModelName() {
        return modelName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(macAddress);
        dest.writeString(deviceName);
        dest.writeString(modelName);
        dest.writeInt(rssi);
        dest.writeInt(deviceType);
        dest.writeInt(protocolVersion);
        dest.writeByteArray(rawData);
        dest.writeString(modelFilePath);
        dest.writeParcelable(bluetoothDevice, flags);
        dest.writeByte((byte) (screenOn ? 1 : 0));
    }

    public static final Creator<QNBleDevice> CREATOR = new Creator<QNBleDevice>() {
        @Override
        public QNBleDevice createFromParcel(Parcel in) {
            return new QNBleDevice(in);
        }

        @Override
        public QNBleDevice[] newArray(int size) {
            return new QNBleDevice[size];
        }
    };
}
