/*
 * Public SDK contract returned by MiaoApplication.getMiaoHealthManager. It covers user
 * registration, device catalogue lookups, binding, BLE scanning and connection, and server-side
 * data queries. Most calls return nothing and report through the listener passed in, and most
 * listeners carry an onError(code, msg) path. checkDeviceConnect and getSign return their result
 * directly, while stopScanBLEDevice and disConnectAll take no listener at all.
 */
package cn.jalvovio.lib;

import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoBindListener;
import cn.jalvovio.lib.listeners.MiaoCheckBindListener;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoDeviceDetailListener;
import cn.jalvovio.lib.listeners.MiaoDeviceListListener;
import cn.jalvovio.lib.listeners.MiaoDeviceTypeListener;
import cn.jalvovio.lib.listeners.MiaoQueryApiDataListener;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;
import cn.jalvovio.lib.listeners.MiaoScanBleListener;
import cn.jalvovio.lib.listeners.MiaoUnBindAllListener;
import cn.jalvovio.lib.listeners.MiaoUnBindListener;
import cn.jalvovio.lib.listeners.MiaoUserDeviceListListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 功能：SDK 对外接口
 */
public interface MiaoHealth {

    void registerUserIdentity(String uid, MiaoRegisterListener miaoRegisterListener);

    void fetchDeviceTypeList(MiaoDeviceTypeListener miaoDeviceTypeListener);

    void fetchDeviceList(long ctypeId, int pageSize, MiaoDeviceListListener miaoDeviceListListener);

    void fetchSearchDevice(long symbol, String keyword, MiaoDeviceListListener miaoDeviceListListener);

    void fetchDeviceDetail(String deviceId, MiaoDeviceDetailListener miaoDeviceDetailListener);

    void fetchUserDeviceList(int pageNo, MiaoUserDeviceListListener miaoUserDeviceListListener);

    /**
     * Bind, unbind and check all identify a device by the same deviceSn and deviceNo pair; a
     * successful bind reports the device number back.
     */
    void bindDevice(String deviceSn, String deviceNo, MiaoBindListener miaoBindListener);

    void unbindDevice(String deviceSn, String deviceNo, MiaoUnBindListener miaoUnBindListener);

    void unbindAllDevice(MiaoUnBindAllListener miaoUnBindAllListener);

    void checkDevice(String deviceSn, String deviceNo, MiaoCheckBindListener miaoCheckBindListener);

    void scanBLEDevice(String deviceId, String deviceSn, long timeout, MiaoScanBleListener miaoScanBleListener);

    void stopScanBLEDevice();

    int checkDeviceConnect(String deviceId);

    void disConnectAll();

    void fetchApiDeviceData(String deviceSn, String deviceNo, long startTime, long endTime, DataTypeEnum dataType, MiaoQueryApiDataListener miaoQueryApiDataListener);

    /**
     * Returns a signature string for the given JSON object directly, with no listener involved.
     */
    String getSign(JSONObject jsonObject);

    /**
     * Status changes, measured beans and device messages for this connection all arrive through
     * the one listener.
     */
    void fetchBLEConnect(String deviceId, String deviceSn, String deviceNo, HashMap userInfo, MiaoConnectBleListener listener);
}
