package com.meldavex.ble.command;

// received from device
public interface RawDataListener {
    /*
    * @param sr Raw data received
    * */
    void onRawData(byte[] sr);
}
