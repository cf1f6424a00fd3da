/*
 * Connects a thermometer over GATT through the DeviceInfo base class, using service 0000FFF0 and
 * characteristic 0000FFF1 for notifications, reads and writes. Service discovery enables
 * notifications. parse takes incoming values as space-separated hex text under byteCharacter 4,
 * turns them into bytes and hands them to the c instance. Objects delivered to the d listener set
 * in initLeyu become JSON with deviceType 5 and a temperature string when they are of class f or
 * e, and go to the stored IDeviceCallback. closeBluetoothGatt drops the c instance and
 * enableNotificationOfCharacteristic builds a new one, so notifications must be enabled again
 * before parse passes data on.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.cem.leyulib.c;
import com.cem.leyulib.d;
import com.cem.leyulib.e;
import com.cem.leyulib.f;

import org.json.JSONException;
import org.json.JSONObject;

public class LeYuThermometerInfo extends DeviceInfo {
    private final static String MI_SERVICE_ID = "0000FFF0-0000-1000-8000-00805f9b34fb";
    private final static String MI_SERVICE_CHAR_ID = "0000FFF1-0000-1000-8000-00805f9b34fb";
    private IDeviceCallback mIDeviceCallback;

    private String deviceName = "MN58";
    private String deviceMac = "";

    private c leyuclass;

    public LeYuThermometerInfo(Context mContext) {
        this(mContext, null);
    }

    public LeYuThermometerInfo(Context mContext, MMBluetooth mBluetooth) {
        super(mContext, mBluetooth);
        initLeyu();

        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    /**
     * The parser is created when missing. It is created again when notification is enabled after
     * closeBluetoothGatt.
     */
    private void initLeyu() {
        BleLog.e(TAG, "initLeyu=======");
        // The listener is registered only when a new instance is built, so repeated calls keep a
        // single listener.
        if (leyuclass == null) {
            leyuclass = new c();
            leyuclass.a(new d() {
                @Override
                public void onData(Object obj) {
                    BleLog.e(TAG, "test====== data:" + obj);
                    if (obj != null) {
                        JSONObject sJsonObject = new JSONObject();
                        // Matches exact classes, so only instances of f or e themselves are
                        // reported; any other object is only logged.
                        if (obj.getClass().equals(f.class)) {
                            f realTimeRecord = (f) obj;
                            BleLog.e(TAG, "test====== 实时温度:" + realTimeRecord.d + "°C");
                            try {
                                sJsonObject.put("deviceType", 5);
                                // The d field is sent as text through string concatenation, not as
                                // a JSON number.
                                sJsonObject.put("temperature", realTimeRecord.d+"");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (mIDeviceCallback != null) {
                                mIDeviceCallback.onParseCallback(0, sJsonObject.toString(), true);
                            }
                        } else if (obj.getClass().equals(e.class)) {
                            e dataLogRecord = (e) obj;
                            BleLog.e(TAG, "DataLog温度:" + dataLogRecord.d + "°C");
                            try {
                                sJsonObject.put("deviceType", 5);
                                sJsonObject.put("temperature", dataLogRecord.d+"");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (mIDeviceCallback != null) {
                                mIDeviceCallback.onParseCallback(0, sJsonObject.toString(), true);
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Splits on single spaces, parses each token as base-16 and keeps the low 8 bits: "0A FF"
     * gives {10, -1}. Two spaces in a row make an empty token, and parseInt then throws
     * NumberFormatException.
     */
    public byte[] StringToByteArray(String hexStr) {
        String[] tmp = hexStr.split(" ");
        byte[] retb = new byte[tmp.length];
        for (int i = 0; i < retb.length; i++) {
            retb[i] = (byte) Integer.parseInt(tmp[i], 16);// 调用Integer的parseInt方法把字符类型转换为基本整形
        }
        return retb;// 返回字节数组
    }

    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        leyuclass = null;
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
        initLeyu();

        // The callback is stored and the instance rebuilt before notifications start, so the first
        // notified data can be passed on.
        super.enableNotificationOfCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {

    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;

        // Notifications are enabled as soon as services are discovered.
        enableNotificationOfCharacteristic(mIDeviceCallback);
    }

    @Override
    public String parse(int byteCharacter, String characterString) {
        JSONObject sJsonObject = new JSONObject();

        // Only byteCharacter 4 is handled and other values are ignored; the return is always the
        // empty object "{}", and readings arrive through the listener instead.
        switch (byteCharacter) {
            case 4:
                BleLog.e(TAG, " parse -leyu-----data " + characterString);

                byte[] data = StringToByteArray(characterString);
                // After closeBluetoothGatt the instance is null, so data is dropped until
                // notifications are enabled again.
                if(leyuclass != null) leyuclass.a(data);
                break;
        }

        return sJsonObject.toString();
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;

        super.readDataFromCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {

    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] data) {
        this.mIDeviceCallback = mIDeviceCallback;

        super.writeDataToCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, data);
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] data) {

    }


}
