package com.s.device.convert;

import com.s.app.ble.comm.device.BleDevice;
import com.s.app.device.DeviceInfo;

public class DeviceConverter {

  /**
   * The connection flag comes from the caller. MAC, firmware and version are not copied into the
   * bean.
   */
  public static BleDevice toBean(DeviceInfo deviceInfo, boolean connected) {
    BleDevice device = new BleDevice();
    device.setName(deviceInfo.getName());
    device.setAddress(deviceInfo.getAddress());
    device.setKey(deviceInfo.getKey());
    device.setConnected(connected);
    device.setType(deviceInfo.getType());
    return device;
  }

  public static DeviceInfo fromBean(BleDevice device) {
    DeviceInfo deviceInfo = new DeviceInfo();
    deviceInfo.setName(device.getName());
    deviceInfo.setMac(device.getMac());
    deviceInfo.setType(device.getType());
    deviceInfo.setAddress(device.getAddress());
    deviceInfo.setKey(device.getFirmwareVersion());
    // The device's header must be non-null here, or this throws NullPointerException.
    deviceInfo.setFirmware(device.getHeader().getFirmware());
    deviceInfo.setVersion(device.getHeader().getVersion());
    return deviceInfo;
  }

}
