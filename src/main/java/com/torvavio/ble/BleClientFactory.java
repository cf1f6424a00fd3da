/*
 * Hands out one shared BleClient for the whole process, created on the first getInstance call.
 * Devices below Android API 18 get NoOpBleClient, which answers every method that takes a callback
 * with ERROR_UNSUPPORTED and otherwise does nothing or returns false or 0. Newer devices get
 * BleClientImpl, bound to the application context.
 */
package com.torvavio.ble;

import android.content.Context;
import android.os.Build;

import java.util.Date;

/**
 * 提供BleClient实例, 可以使用BleClientFactory.getInstance()获取实例
 */

public class BleClientFactory {

    /**
     * Set once by getInstance and returned unchanged afterwards, so the context passed on later
     * calls is ignored.
     */
    static BleClient instance;

    /**
     * 获取BleClient实例.
     * 在应用唯一实例
     *
     * @param context
     * @return 返回SDK单例BleClient
     */
    public static BleClient getInstance(Context context) {
        if (instance == null) {
            // API 18以下没有BLE支持，使用空实现
            if (Build.VERSION.SDK_INT < 18) {
                instance = new NoOpBleClient();
            } else {
                // The application context is taken so the shared client does not keep the caller's
                // own context, such as an activity, alive.
                instance = new BleClientImpl(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Each callback is invoked directly on the calling thread before the method returns, so
     * callers must pass a non-null callback.
     */
    static class NoOpBleClient implements BleClient {
        @Override
        public boolean initialize(CompletionCallback callback) {
            // The callback fires before false is returned, so callers get ERROR_UNSUPPORTED even
            // if they ignore the return value.
            callback.onCompete(BleClient.ERROR_UNSUPPORTED);
            return false;
        }

        @Override
        public void initialize(String appId, boolean debug, CompletionCallback callback) {
            callback.onCompete(BleClient.ERROR_UNSUPPORTED);
        }

        @Override
        public boolean isScanning() {
            return false;
        }

        @Override
        public void disconnectDevice(String macAddress) {

        }

        @Override
        public void setLogLevel(int level) {

        }

        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public int getState() {
            return 0;
        }

        @Override
        public void setMode(int mode) {

        }
        @Override
        public void release() {

        }

        @Override
        public void startMeasurement(QNBleDevice device, String userId, int gender, int height, Date birthday, DeviceCallback callback) {
            callback.onCompete(ERROR_UNSUPPORTED);
        }


        @Override
        public float convertWeight(int unit, float weightKg) {
            // Returns 0 for any unit and weight; for example, convertWeight(UNIT_LB, 70f) is 0.
            return 0;
        }

        @Override
        public void scanDevices(String protocolPrefix, String modelNumber, ScanCallback2 callback) {
            callback.onCompete(ERROR_UNSUPPORTED);
        }


        @Override
        public void setUnit(int unit) {

        }

        @Override
        public void requestUserMeasurement(String runningUserId, int gender, int age, Date birthday, DeviceCallback callback) {
            callback.onCompete(ERROR_UNSUPPORTED);
        }

        @Override
        public void syncMeasurements(String userId, String runningUserId, int gender, int age, Date birthday, DeviceCallback callback) {
            callback.onCompete(ERROR_UNSUPPORTED);
        }

        @Override
        public void clearUser(String runningUserId) {

        }

        @Override
        public void deleteUser(String userId) {

        }

        @Override
        public void stopScan() {

        }


        @Override
        public void connectDevice(String macAddress, boolean autoReconnect, CompletionCallback callback) {
            callback.onCompete(ERROR_UNSUPPORTED);
        }

    }
}
