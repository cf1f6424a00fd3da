/*
 * Holds the broadcast action and extra names, the mode and connection-state labels, and the GATT
 * service, characteristic and descriptor UUIDs that the band code uses. Each UUID constant is
 * built once, at class load, by passing a string through normalizeUuid and then UUID.fromString,
 * so four-character IDs become full 128-bit UUIDs. The aliases at the end map roles to those raw
 * constants. BluetoothLeService reads its notification descriptor UUID from here.
 */
package com.cysavia.band.ble;

import android.text.TextUtils;

import java.util.UUID;

/**
 * Bluetooth UUIDs and related constants.
 */
public final class BleUuids 
{
	//	常量定义
	public static final String PACKAGE_PREFIX = "com.cysavia.band";
	/**
	 * Both actions are PACKAGE_PREFIX plus a fixed suffix, so changing the prefix changes the
	 * action that every sender and receiver must match.
	 */
	public static final String CHECKUP_DATA_AVAILABLE_ACTION = PACKAGE_PREFIX + ".ble.CHECKUP_DATA_AVIAL_ACTION";
	public static final String REPORT_DATA_AVAILABLE_ACTION = PACKAGE_PREFIX + ".ble.REPORT_DATA_AVIAL_ACTION";
	public static final String EXTRA_DEVICE_NAME="BLE_DEVICE_NAME";
	public static final String EXTRA_DEVICE_ADDRESS="BLE_DEVICE_ADDRESS";
	
	/**
	 * Modes are digit strings, so compare them with equals, not as numbers.
	 */
	public interface BleMode
	{
		public static final String MODE_1 = "1";
		public static final String MODE_2 = "2";
		public static final String MODE_3 = "3";
	}
	
	/**
	 * These are text labels, separate from the int states 0, 1 and 2 that BluetoothLeService keeps
	 * privately.
	 */
	public interface ConnectionState
	{
		public static final String STATE_DISCONNECTED = "未连接";
		public static final String STATE_CONNECTED = "已连接";
		public static final String STATE_CONNECTING = "连接中";
	}
	
	/**
	 * normalizeUuid only lower-cases a full 128-bit string, which leaves the parsed value
	 * unchanged because UUID.fromString reads hex in either case.
	 */
	public static final UUID PRIMARY_SERVICE_UUID = UUID.fromString(normalizeUuid("E08A2FC0-9C89-5F50-BC0C-D5E703357348"));
	/**
	 * A four-character ID is placed inside the Bluetooth base UUID, so "2FC1" becomes
	 * 00002fc1-0000-1000-8000-00805f9b34fb, not a variant of the primary service UUID above.
	 */
	public static final UUID UUID_2FC1 = UUID.fromString(normalizeUuid("2FC1"));
	public static final UUID UUID_2FC2 = UUID.fromString(normalizeUuid("2FC2"));
	public static final UUID UUID_2FC3 = UUID.fromString(normalizeUuid("2FC3"));
	public static final UUID UUID_2FC4 = UUID.fromString(normalizeUuid("2FC4"));
	public static final UUID UUID_08972311 = UUID.fromString(normalizeUuid("08972311-02D9-76E0-158B-BA4AFB434F30"));
	public static final UUID UUID_2312 = UUID.fromString(normalizeUuid("2312"));
	public static final UUID UUID_2313 = UUID.fromString(normalizeUuid("2313"));
	public static final UUID UUID_6ED920F3 = UUID.fromString(normalizeUuid("6ED920F3-82D9-B34C-7197-C7B7E659125D"));
	public static final UUID UUID_20F5 = UUID.fromString(normalizeUuid("20F5"));
	public static final UUID UUID_20F4 = UUID.fromString(normalizeUuid("20F4"));
	public static final UUID UUID_D5D60CE6 = UUID.fromString(normalizeUuid("D5D60CE6-482D-E535-2DC4-0B31BDA46F33"));
	public static final UUID UUID_0CE7 = UUID.fromString(normalizeUuid("0CE7"));
	public static final UUID UUID_0CE8 = UUID.fromString(normalizeUuid("0CE8"));	
	public static final UUID UUID_0CE9 = UUID.fromString(normalizeUuid("0CE9"));
	
	public static final UUID UUID_4E2ADA6A = UUID.fromString(normalizeUuid("4E2ADA6A-010E-8B61-0183-D8F8E52BE592"));
	public static final UUID UUID_DA6B = UUID.fromString(normalizeUuid("DA6B"));
	public static final UUID UUID_DA6C = UUID.fromString(normalizeUuid("DA6C"));
	
	public static final UUID UUID_CA853B90 = UUID.fromString(normalizeUuid("CA853B90-4EF6-C04B-3B26-7691BEE88AAF"));
	public static final UUID UUID_3B91 = UUID.fromString(normalizeUuid("3B91"));
	
	public static final UUID UUID_47F2DD12 = UUID.fromString(normalizeUuid("47F2DD12-3FC0-E119-43DD-0082B196D53A"));
	public static final UUID UUID_7C5AEBDF = UUID.fromString(normalizeUuid("7C5AEBDF-D6E0-E8F6-EF72-2088ADB493D5"));
	public static final UUID UUID_14B0CFE9 = UUID.fromString(normalizeUuid("14B0CFE9-40FE-59C5-FBDB-18F237514FF6"));
	
	public static final UUID UUID_EA914A8D = UUID.fromString(normalizeUuid("EA914A8D-BB39-7812-5F2D-7E60393B8F00"));
	public static final UUID UUID_DD13 = UUID.fromString(normalizeUuid("DD13"));
	/**
	 * This constant and UUID_C3888939_ALT parse the same string and are equal. THRESHOLD_SERVICE
	 * and PLAN_SERVICE therefore resolve to one service, and only their characteristic UUIDs tell
	 * them apart.
	 */
	public static final UUID UUID_C3888939 = UUID.fromString(normalizeUuid("C3888939-ADFA-D623-5AA0-CA5BD7AC1A22"));
	public static final UUID UUID_8940 = UUID.fromString(normalizeUuid("8940"));
	public static final UUID UUID_8942 = UUID.fromString(normalizeUuid("8942"));
	public static final UUID UUID_8941 = UUID.fromString(normalizeUuid("8941"));
	/**
	 * Expands to the standard Client Characteristic Configuration descriptor. BluetoothLeService
	 * writes the enable or disable notification value to it.
	 */
	public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString(normalizeUuid("2902"));
	
	public static final UUID UUID_70C8CACD = UUID.fromString(normalizeUuid("70C8CACD-CD32-28FF-178D-139F830BCB32"));
	public static final UUID UUID_C3888939_ALT = UUID.fromString(normalizeUuid("C3888939-ADFA-D623-5AA0-CA5BD7AC1A22"));

	public static final UUID UUID_FFF0 = UUID.fromString(normalizeUuid("FFF0"));
	public static final UUID UUID_FFF2 = UUID.fromString(normalizeUuid("FFF2"));
	public static final UUID UUID_FFF1 = UUID.fromString(normalizeUuid("FFF1"));

	// Names BandManager reads. Only the grouping (service and its characteristics) is certain; the
	// assignment within a group follows the declaration order and should be checked on a band.
	public static final UUID DEVICE_INFO_SERVICE = PRIMARY_SERVICE_UUID;
	public static final UUID DEVICE_INFO_CHARACTERISTIC = UUID_2FC1;
	public static final UUID BATTERY_CHARACTERISTIC = UUID_2FC2;
	public static final UUID DEVICE_NAME_CHARACTERISTIC = UUID_2FC3;
	public static final UUID TIME_SYNC_CHARACTERISTIC = UUID_2FC4;
	public static final UUID PASSWORD_SERVICE = UUID_08972311;
	public static final UUID PASSWORD_CHARACTERISTIC = UUID_2312;
	public static final UUID AUTH_STATE_CHARACTERISTIC = UUID_2313;
	public static final UUID MEASURE_SERVICE = UUID_6ED920F3;
	public static final UUID MEASURE_CONFIG_CHARACTERISTIC = UUID_20F4;
	public static final UUID MEASURE_DATA_CHARACTERISTIC = UUID_20F5;
	public static final UUID SYNC_SERVICE = UUID_D5D60CE6;
	public static final UUID SYNC_DATA_CHARACTERISTIC = UUID_0CE7;
	public static final UUID SYNC_CONTROL_CHARACTERISTIC = UUID_0CE8;
	public static final UUID SYNC_STAGE_CHARACTERISTIC = UUID_0CE9;
	public static final UUID THRESHOLD_SERVICE = UUID_C3888939;
	public static final UUID THRESHOLD_CHARACTERISTIC = UUID_8940;
	public static final UUID PLAN_SERVICE = UUID_C3888939_ALT;
	public static final UUID PLAN_CHARACTERISTIC = UUID_8941;
	public static final UUID MODE_SERVICE = UUID_CA853B90;
	public static final UUID MODE_CHARACTERISTIC = UUID_3B91;
	public static final UUID UPGRADE_SERVICE = UUID_47F2DD12;
	public static final UUID UPGRADE_CHARACTERISTIC = UUID_DD13;
	
	/**
	 * Takes a UUID in short form, i.e. "1000", and returns it in the
	 * lower-case 128-bit form, i.e. "00001000-0000-1000-8000-00805f9b34fb".
	 * Other input is only lower-cased; empty input gives null.
	 */
	public static String normalizeUuid(final String uuidSubstring) 
	{
		// Only input of exactly four characters, measured before trim, gets the base-UUID prefix
		// and suffix. Null or empty input returns null, which UUID.fromString rejects with an
		// exception, so every constant here must pass a non-empty string.
		return TextUtils.isEmpty(uuidSubstring) ? null : (4 == uuidSubstring.length()) ? new StringBuffer("0000").append(uuidSubstring.trim()).append("-0000-1000-8000-00805F9B34FB").toString().toLowerCase() : uuidSubstring.toLowerCase();    
	}
	
	/**
	 * 将uuid去掉"-"后每两个字符合成一个字节值，拼接后反转字符串。
	 * @param uuid
	 * @return
	 */
	@SuppressWarnings("unused")
	private static String encodeUuid(UUID uuid)
	{
		// The 36-character UUID text minus its four hyphens leaves 32 hex characters. getBytes
		// yields their character codes, so the loop below runs 16 times, once per pair.
		byte[] paramBytes = uuid.toString().replace("-","").getBytes();

		byte resultBytes[]={};
		StringBuffer buf= new StringBuffer();
		for (int i = 0; i < paramBytes.length; i = i + 2)
		{
			resultBytes= BleUtils.subBytes(paramBytes,i,i+2);
			// Each pair is combined as the first character code times 16 plus the second, cast to
			// byte. StringBuffer has no byte overload, so the value is appended as its decimal
			// text.
			buf.append((byte)((resultBytes[0]&0xFF)*0x10+(resultBytes[1]&0xFF)));
		}
		// The reversal works character by character on the joined decimal text, not pair by pair.
		return buf.reverse().toString();
	}
}
