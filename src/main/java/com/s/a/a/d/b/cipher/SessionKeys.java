/*
 * Derives the session key from device identifiers. The device ID is tried first and the Bluetooth
 * address second; a leading run of the identifier's first character is removed, and the first 16
 * characters of its digest string are parsed as hex. A separate default key is the XOR of a fixed
 * seed with the key held by BleManager2.
 */
package com.s.a.a.d.b.cipher;

import com.s.ble.comm.BleManager2;
import com.s.a.util.AppContext;
import com.s.a.util.BluetoothUtils;
import com.s.a.util.DeviceUtils;
import com.s.app.device.digest.DigestUtil;
import com.s.a.util.HexUtil;

import org.apache.commons.lang.StringUtils;

public class SessionKeys {

    public static final byte[] getSessionKey() {
        String hexKey = loadKey();
        // Returns null when neither source gives a key, so callers must check for null before use.
        return org.apache.commons.lang3.StringUtils.isBlank(hexKey) ? null : HexUtil.hexToBytes(hexKey);
    }

    public static final byte[] getDefaultKey() {
        byte[] defaultKey = AppContext.toBytes("REPLACE_WITH_DEFAULT_KEY_SEED");
        byte[] realKey = BleManager2.getSessionKey();
        // xorBytes loops over the seed's length, so the result is as long as the seed, with the
        // real key repeated across it.
        return CipherUtil.xorBytes(defaultKey, realKey);
    }

    private static final String loadPrimaryKey() {
        String primarySeed = DeviceUtils.getDeviceId2();
        // stripStart removes every leading copy of the first character: "00A1" becomes "A1". An ID
        // made of one repeated character becomes empty and yields null.
        primarySeed = org.apache.commons.lang3.StringUtils.isBlank(primarySeed) ? null : StringUtils.stripStart(primarySeed, String.valueOf(primarySeed.charAt(0)));
        return org.apache.commons.lang3.StringUtils.isBlank(primarySeed) ? null : DigestUtil.digest(primarySeed).substring(0, 16);
    }

    private static final String loadFallbackKey() {
        String fallbackSeed = BluetoothUtils.getBluetoothAddress();
        fallbackSeed = org.apache.commons.lang3.StringUtils.isBlank(fallbackSeed) ? null : StringUtils.stripStart(fallbackSeed, String.valueOf(fallbackSeed.charAt(0)));
        return org.apache.commons.lang3.StringUtils.isBlank(fallbackSeed) ? null : DigestUtil.digest(fallbackSeed).substring(0, 16);
    }

    private static final String loadKey() {
        String hexKey = loadPrimaryKey();
        // The fallback is used only when the primary result is blank.
        return org.apache.commons.lang3.StringUtils.isBlank(hexKey) ? loadFallbackKey() : hexKey;
    }
}
