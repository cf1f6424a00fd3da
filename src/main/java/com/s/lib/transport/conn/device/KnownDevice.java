package com.s.lib.transport.conn.device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The band types the SDK knows: the 4-byte advertising signature that follows the first 0x00 of the
 * scan record, and each type's settings. The vendor's own signature and GATT UUIDs are not in the
 * code; the values here are this build's settings and must match the band played.
 */
public class KnownDevice {

	public static final String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
	public static final String WRITE_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
	public static final String NOTIFY_UUID = "0000ffe2-0000-1000-8000-00805f9b34fb";
	/** Client characteristic configuration descriptor (standard 0x2902). */
	public static final String CCCD_UUID = "00002902-0000-1000-8000-00805f9b34fb";

	private static final List<KnownDevice> ALL = Collections.unmodifiableList(new ArrayList<KnownDevice>() {
		{
			add(new KnownDevice(2, "W1", new byte[] { 0x4D, 0x44, 0x58, 0x02 }, 2, 2));
			add(new KnownDevice(4, "W2", new byte[] { 0x4D, 0x44, 0x58, 0x04 }, 2, 1));
		}
	});

	private final int type;
	private final String typeName;
	private final byte[] mac;
	private final int pairType;
	private final int motionType;

	private KnownDevice(int type, String typeName, byte[] mac, int pairType, int motionType) {
		this.type = type;
		this.typeName = typeName;
		this.mac = mac;
		this.pairType = pairType;
		this.motionType = motionType;
	}

	public static List<KnownDevice> getAll() {
		return ALL;
	}

	public static KnownDevice of(int type) {
		for (KnownDevice d : ALL) {
			if (d.type == type) {
				return d;
			}
		}
		return null;
	}

	public byte[] getMac() {
		return mac;
	}

	public int getType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}

	/** MeldavexDevice.PAIR_TYPE_CODE (1) or PAIR_TYPE_CLICK (2). */
	public int getPairType() {
		return pairType;
	}

	/** 1 = run and walk steps, 2 = basic steps. */
	public int getMotionType() {
		return motionType;
	}

	public static UUID uuid(String s) {
		return UUID.fromString(s);
	}
}
