// Stand-in for the MIO watch SDK (com.lorberia.sdk.ble.device, obfuscated vendor code, not served): command request holder.
package com.lorberia.sdk.ble.device;

public class k {
    public static class a_2 {
        public byte cmd;
        public byte[] payload;
    }
}
