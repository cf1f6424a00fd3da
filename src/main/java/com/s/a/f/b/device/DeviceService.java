/*
 * Binds, unbinds, uploads information for, and checks the validity of a device identified by
 * serial number, numeric device type and mobile number; each operation reports its outcome as
 * CommandCodes.
 */
package com.s.a.f.b.device;

import com.s.a.f.b.d.params.CommandCodes;

public interface DeviceService {

    CommandCodes unbindDevice(String deviceSn, int deviceType, String mobile);

    CommandCodes uploadDeviceInfo(String deviceSn, int deviceType, String mobile, int sdkVersion, String firmwareVersion);

    CommandCodes bindDevice(String deviceSn, int deviceType, String mobile, String deviceMac, String deviceName);

    CommandCodes checkDeviceValidity(String deviceSn, int deviceType, String mobile);
}
