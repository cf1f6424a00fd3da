/*
 * Receives a BLE connection's status changes, typed measurement beans, data errors and device
 * messages, each through its own callback.
 */
package cn.jalvovio.lib.listeners;

import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.model.DataBean;

public interface MiaoConnectBleListener {
    void onBleStatusChange(int status, String msg);

    <T extends DataBean> void onBleDataResponse(DataTypeEnum dataTypeEnum, T bean);

    void onBleDataErr();

    void onBleDeviceMsg(int code, String msg);
}
