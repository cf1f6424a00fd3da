/*
 * Receives BLE scan results as a list of string maps.
 */
package cn.jalvovio.lib.listeners;

import java.util.ArrayList;
import java.util.HashMap;

public interface MiaoScanBleListener {
    /** 每项含 name 与 mac */
    void onScanbleResponse(ArrayList<HashMap<String, String>> devices);
}
