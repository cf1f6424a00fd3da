/*
 * Implements DeviceService as a lazily created singleton that checks arguments and forwards each
 * call to a static SDK request class. Every method checks the serial number, maps the device type
 * through DeviceHelper.getDeviceCode, and checks the mobile number, then sends the request inside
 * a try block. The returned string goes into a fresh CommandCodes through setMode. Bad arguments
 * raise IllegalArgumentException before any request is made. Any Throwable from the request is
 * logged and swallowed, so the caller receives a CommandCodes whose mode was never set.
 */
package com.s.a.f.b.device;

import com.s.a.f.b.d.params.CommandCodes;
import com.s.a.util.HexUtil;
import com.lorberia.sdk.net.device.DeviceHelper;
import com.s.sdk.http.sdk.BindDeviceRequest;
import com.s.sdk.http.sdk.CheckValidityRequest;
import com.s.sdk.http.sdk.DeviceInfoUploadRequest;
import com.s.sdk.http.sdk.UnbindDeviceRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceServiceImpl implements DeviceService {
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static DeviceService instance;
    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceServiceImpl.class.getSimpleName());
    /**
     * A private monitor, so outside code cannot lock on the same object used for creation.
     */
    private static final Object LOCK = new Object();

    /**
     * Private, so the only way to get an instance is through getInstance.
     */
    private DeviceServiceImpl() {
    }

    public static DeviceService getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                // The second null check stops two threads that both saw null from each creating an
                // instance.
                if (instance == null) {
                    instance = new DeviceServiceImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public CommandCodes unbindDevice(String deviceSn, int deviceType, String mobile) {
        // Created before validation and returned unchanged if the request throws.
        CommandCodes resultCode = new CommandCodes();

        // 参数2：设备序列号
        //  参数3：用户手机号
        if (deviceSn == null || deviceSn.length() == 0) {
            // An empty string is rejected just like null; the checks run in the order serial,
            // type, mobile, so the first bad argument decides the message.
            LOGGER.error("Illegal deviceSn is null");
            throw new IllegalArgumentException("deviceSn is null");
        }

        String sdk_device_type = DeviceHelper.getDeviceCode(deviceType);

        // A null code means the SDK has no mapping for this numeric type; the request is never
        // sent.
        if (sdk_device_type == null) {
            LOGGER.error("Illegal deviceType: " + deviceType);
            throw new IllegalArgumentException("Illegal deviceType: " + deviceType);
        }

        if (mobile == null || mobile.length() == 0) {
            LOGGER.error("Illegal mobile is null");
            throw new IllegalArgumentException("mobile is null");
        }

        // Catching Throwable also swallows Errors; nothing is rethrown, and the method returns
        // normally.
        try {
            String respCode =
                    UnbindDeviceRequest.unbindDevice(sdk_device_type, deviceSn, mobile);
            LOGGER.error("sdkUnbindDevice respCode:" + respCode);

            // setMode is reached only if the request returns without throwing.
            resultCode.setMode(respCode);
        } catch (Throwable exception) {
            LOGGER.error("sdkUnbindDevice exp,{}", exception);
        }
        return resultCode;
    }

    @Override
    public CommandCodes uploadDeviceInfo(String deviceSn, int deviceType, String mobile, int sdkVersion, String firmwareVersion) {
        // Same order of checks and failure handling as unbindDevice; firmwareVersion and
        // sdkVersion are not validated.
        CommandCodes resultCode = new CommandCodes();
        /**
         2.参数2：设备序列号
         3.参数3：用户手机号
         4.参数4：手机SDK版本号，整型，例如十进制15
         5.参数5：固件版本号，字符串，例如：“1.0.0.0.1”
         */
        if (deviceSn == null || deviceSn.length() == 0) {
            LOGGER.error("Illegal deviceSn is null");
            throw new IllegalArgumentException("deviceSn is null");
        }

        String sdk_device_type = DeviceHelper.getDeviceCode(deviceType);

        if (sdk_device_type == null) {
            LOGGER.error("Illegal deviceType: " + deviceType);
            throw new IllegalArgumentException("Illegal deviceType: " + deviceType);
        }

        if (mobile == null || mobile.length() == 0) {
            LOGGER.error("Illegal mobile is null");
            throw new IllegalArgumentException("mobile is null");
        }

        try {
            // 手机SDK版本号，整型，例如十进制15
            String sdkVersionStr = HexUtil.toHex(sdkVersion);
            String respCode =
                    DeviceInfoUploadRequest.uploadDeviceInfo(sdk_device_type, deviceSn, mobile, sdkVersionStr, firmwareVersion);
            LOGGER.error("sdkDeviceInfoUpload respCode:" + respCode);

            resultCode.setMode(respCode);
        } catch (Throwable exception) {
            LOGGER.error("sdkDeviceInfoUpload exp,{}", exception);
        }
        return resultCode;
    }

    @Override
    public CommandCodes bindDevice(String deviceSn, int deviceType, String mobile, String deviceMac, String deviceName) {
        // Besides the three common checks, binding requires a non-empty MAC address and device
        // name, checked in that order after the mobile number.
        CommandCodes resultCode = new CommandCodes();

        /**
         2.参数2：设备序列号
         3.参数3：用户手机号
         4.参数4：DeviceInfo
         */
        if (deviceSn == null || deviceSn.length() == 0) {
            LOGGER.error("Illegal deviceSn is null");
            throw new IllegalArgumentException("deviceSn is null");
        }

        String sdk_device_type = DeviceHelper.getDeviceCode(deviceType);

        if (sdk_device_type == null) {
            LOGGER.error("Illegal deviceType: " + deviceType);
            throw new IllegalArgumentException("Illegal deviceType: " + deviceType);
        }

        if (mobile == null || mobile.length() == 0) {
            LOGGER.error("Illegal mobile is null");
            throw new IllegalArgumentException("mobile is null");
        }

        if (deviceMac == null || deviceMac.length() == 0) {
            LOGGER.error("Illegal deviceMac is null");
            throw new IllegalArgumentException("deviceMac is null");
        }

        if (deviceName == null || deviceName.length() == 0) {
            LOGGER.error("Illegal deviceName is null");
            throw new IllegalArgumentException("deviceName is null");
        }

        try {
            // Built inside the try block, so a failure while building the device information is
            // swallowed just like a failed request.
            String deviceInfo = DeviceHelper.buildDeviceInfo(deviceSn, deviceType, deviceMac, deviceName);

            String respCode =
                    BindDeviceRequest.bindDevice(sdk_device_type, deviceSn, mobile, deviceInfo);
            LOGGER.error("sdkBindDevice respCode:" + respCode);

            resultCode.setMode(respCode);
        } catch (Throwable exception) {
            LOGGER.error("sdkBindDevice exp,{}", exception);
        }
        return resultCode;
    }

    @Override
    public CommandCodes checkDeviceValidity(String deviceSn, int deviceType, String mobile) {
        // Same checks and failure handling as unbindDevice, with only the SDK request class
        // differing.
        CommandCodes resultCode = new CommandCodes();

        /**
         2.参数2：设备序列号
         3.参数3：用户手机号
         */
        if (deviceSn == null || deviceSn.length() == 0) {
            LOGGER.error("Illegal deviceSn is null");
            throw new IllegalArgumentException("deviceSn is null");
        }

        String sdk_device_type = DeviceHelper.getDeviceCode(deviceType);

        if (sdk_device_type == null) {
            LOGGER.error("Illegal deviceType: " + deviceType);
            throw new IllegalArgumentException("Illegal deviceType: " + deviceType);
        }

        if (mobile == null || mobile.length() == 0) {
            LOGGER.error("Illegal mobile is null");
            throw new IllegalArgumentException("mobile is null");
        }

        try {
            String respCode =
                    CheckValidityRequest.checkDeviceValidity(sdk_device_type, deviceSn, mobile);
            LOGGER.error("sdkCheckDeviceValidity respCode:" + respCode);

            // On a swallowed exception this line is skipped, and the caller cannot tell that from
            // a request that set no mode.
            resultCode.setMode(respCode);
        } catch (Throwable exception) {
            LOGGER.error("sdkCheckDeviceValidity exp,{}", exception);
        }
        return resultCode;
    }
}
