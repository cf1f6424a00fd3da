/*
 * Copies device fields between the MeldavexDevice library model and the BleDevice bean, in both
 * directions. The two methods are not symmetric: toBean takes the bound flag from its caller,
 * while fromBean also carries the type name and the header's firmware and version. fromBean
 * requires getHeader() to be non-null.
 */
package com.s.device.convert;

import com.s.sdk.ble.comm.device.BleDevice;
import com.s.lib.api.MeldavexDevice;

public class DeviceConverter {

  /**
   * The bound flag comes from the caller. Firmware and version are not copied into the bean.
   */
  public static BleDevice toBean(MeldavexDevice deviceInfo, boolean connected) {
    BleDevice device = new BleDevice();
    device.setName(deviceInfo.getName());
    // The MAC is preferred, and the plain address is used only when the MAC is null.
    device.setAddress(deviceInfo.getMac() != null ? deviceInfo.getMac() : deviceInfo.getAddress());
    device.setSerialNumber(deviceInfo.getSn());
    device.setPairType(deviceInfo.getPairType());
    device.setKey(deviceInfo.getKey());
    device.setBound(connected);
    device.setType(deviceInfo.getType());
    return device;
  }

  public static MeldavexDevice fromBean(BleDevice device) {
    MeldavexDevice deviceInfo = new MeldavexDevice();
    deviceInfo.setName(device.getName());
    deviceInfo.setMac(device.getMac());
    deviceInfo.setType(device.getType());
    deviceInfo.setAddress(device.getAddress());
    deviceInfo.setKey(device.getKey());
    deviceInfo.setSn(device.getSn());
    deviceInfo.setPairType(device.getPairType());
    deviceInfo.setTypeName(device.getTypeName());
    // getHeader() is dereferenced twice, so a BleDevice without a header makes this method throw
    // NullPointerException.
    deviceInfo.setFirmware(device.getHeader().getFirmware());
    deviceInfo.setVersion(device.getHeader().getVersion());
    return deviceInfo;
  }

}
