package cn.jalvovio.core.lib.bluetooth.device.bluetooth3;

/**
 * Receives a reading as JSON text.
 */
public interface DataCallBack {
    void getData(String json);
}
