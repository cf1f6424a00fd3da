/*
 * Holds one band's identity, link flags and versions, and derives type-based settings from the
 * KnownDevice table by type code. setType fills the pair type from that table, attachState turns
 * state-machine states into the connection status, and save stores a few fields in shared
 * preferences keyed by the MAC. The config, features and header getters build new helper objects
 * from the current fields on each call.
 */
package com.s.sdk.ble.comm.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import com.s.a.util.AppContext;
import com.s.app.ble.comm.state.impl.BaseState;
import com.s.app.ble.comm.state.impl.CheckState;
import com.s.app.ble.comm.state.impl.CleanupState;
import com.s.app.ble.comm.state.impl.FailRetryState;
import com.s.app.ble.comm.state.impl.HandShakeOkState;
import com.s.app.ble.comm.state.impl.PairFailState;
import com.s.app.ble.comm.state.impl.PairOkState;
import com.s.app.ble.comm.state.impl.ResetState;
import com.s.app.ble.comm.state.impl.RetryState;
import com.s.lib.transport.conn.device.KnownDevice;
import java.util.HashSet;
import java.util.UUID;

/**
 * One band: identity, link state and the settings of its type.
 */
public class BleDevice {

	private String name;
	private String address;
	private String key;
	/**
	 * -1 means no known type; create also uses it when no type is given.
	 */
	private int type = -1;
	private String sn;
	private boolean snRequired;
	/**
	 * 0 until set directly or filled in by setType.
	 */
	private int pairType;
	private boolean bound;
	private boolean paired;
	private boolean pairAccepted;
	/**
	 * Volatile so readers on other threads see the latest status from attachState or
	 * setConnStatus.
	 */
	private volatile int connStatus;
	private int workMode;
	private int connectStage;
	/**
	 * Starts at 1, so getPairMode gives 1 until protocol mode 2 is set.
	 */
	private int protocolMode = 1;
	private String protocolVersion;
	/**
	 * Starts as "AP", so isOtaMode is false until setRunMode("BL").
	 */
	private String runMode = "AP";
	private String firmwareVersion;
	private String btFirmwareVersion;
	/**
	 * True until a caller says the band can't be renamed.
	 */
	private boolean renameSupported = true;

	public static BleDevice create(BluetoothDevice device, Integer type) {
		BleDevice d = new BleDevice();
		d.setName(device.getName());
		d.setAddress(device.getAddress());
		// A null boxed type becomes -1 instead of failing on unboxing.
		d.setType(type == null ? -1 : type);
		return d;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/** The Bluetooth MAC (the address the band was found at). */
	public String getMac() {
		return address;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getType() {
		return type;
	}

	/** Also takes the type's pair type from the known devices. */
	public void setType(int type) {
		this.type = type;
		KnownDevice k = KnownDevice.of(type);
		// Only fills an unset pair type: with pairType still 0, type 4 takes 1 from the table,
		// while a pair type set earlier, or by an earlier setType, stays as is.
		if (k != null && pairType == 0) {
			pairType = k.getPairType();
		}
	}

	public String getTypeName() {
		KnownDevice k = KnownDevice.of(type);
		// Unknown types, including -1, give null.
		return k == null ? null : k.getTypeName();
	}

	public String getSn() {
		return sn;
	}

	public void setSerialNumber(String sn) {
		this.sn = sn;
	}

	public boolean isSnRequired() {
		return snRequired;
	}

	public void setSnRequired(boolean snRequired) {
		this.snRequired = snRequired;
	}

	public int getPairType() {
		return pairType;
	}

	public void setPairType(int pairType) {
		this.pairType = pairType;
	}

	public boolean isBound() {
		return bound;
	}

	public void setBound(boolean bound) {
		this.bound = bound;
	}

	public boolean isPaired() {
		return paired;
	}

	public void setPaired(boolean paired) {
		this.paired = paired;
	}

	public boolean isPairAccepted() {
		return pairAccepted;
	}

	public void setPairAccepted(boolean pairAccepted) {
		this.pairAccepted = pairAccepted;
	}

	/** 0 = no link, 1 = connected and paired, 2 = waiting for the user on the band. */
	public int getConnStatus() {
		return connStatus;
	}

	public void setConnStatus(int connStatus) {
		this.connStatus = connStatus;
	}

	/** Called on every state change: paired is 1, a finished handshake of an unbound band is 2, a lost link 0. */
	public void attachState(BaseState state) {
		// PairOkState is checked first; any state not listed, and a finished handshake of a bound
		// band, leave the status unchanged.
		if (state instanceof PairOkState) {
			connStatus = 1;
		} else if (state instanceof HandShakeOkState && !bound) {
			connStatus = 2;
		} else if (state instanceof ResetState || state instanceof CleanupState || state instanceof RetryState
				|| state instanceof FailRetryState || state instanceof PairFailState || state instanceof CheckState) {
			connStatus = 0;
		}
	}

	/** 0 = normal, 1 = switching to the fast link. */
	public int getWorkMode() {
		return workMode;
	}

	public void setWorkMode(int workMode) {
		this.workMode = workMode;
	}

	/** 3 = fast link speed. */
	public int getConnectStage() {
		return connectStage;
	}

	public void setConnectStage(int connectStage) {
		this.connectStage = connectStage;
	}

	/** 1 before protocol 1.70, 2 from 1.70 (ciphered frames). */
	public int getProtocolMode() {
		return protocolMode;
	}

	public void setProtocolMode(int protocolMode) {
		this.protocolMode = protocolMode;
	}

	/** 2 = safe pairing, which the ciphered protocol uses. */
	public int getPairMode() {
		// Protocol mode 2 gives 2; any other mode, including the default 1, gives 1.
		return protocolMode == 2 ? 2 : 1;
	}

	public int getMotionType() {
		KnownDevice k = KnownDevice.of(type);
		// Unknown types fall back to 2.
		return k == null ? 2 : k.getMotionType();
	}

	/** In the bootloader ("BL") only OTA runs. */
	public boolean isOtaMode() {
		return "BL".equals(runMode);
	}

	public void setRunMode(String runMode) {
		this.runMode = runMode;
	}

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getBtFirmwareVersion() {
		return btFirmwareVersion;
	}

	public void setBtFirmwareVersion(String btFirmwareVersion) {
		this.btFirmwareVersion = btFirmwareVersion;
	}

	public boolean isRenameSupported() {
		return renameSupported;
	}

	public void setRenameSupported(boolean renameSupported) {
		this.renameSupported = renameSupported;
	}

	/** Keeps the band's serial, type and versions under its MAC. */
	public void save() {
		Context c = AppContext.getContext();
		// Without an app context or a MAC there is nothing to key the values by, so nothing is
		// saved.
		if (c == null || address == null) {
			return;
		}
		// Each key is the MAC plus a suffix such as ".type", so values replace the earlier ones of
		// the same band; apply() writes in the background.
		c.getSharedPreferences("meldavex_device", Context.MODE_PRIVATE).edit()
				.putString(address + ".sn", sn).putInt(address + ".type", type)
				.putString(address + ".firmware", firmwareVersion)
				.putString(address + ".protocol", protocolVersion).apply();
	}

	public DeviceConfig getConfig() {
		// Built fresh on each call from the current address.
		return new DeviceConfig(address);
	}

	/** The characteristics whose notifications are switched on. */
	public HashSet<UUID> getCharacteristicUuids() {
		HashSet<UUID> set = new HashSet<>();
		// Only the notify characteristic is listed.
		set.add(UUID.fromString(KnownDevice.NOTIFY_UUID));
		return set;
	}

	public DeviceFeatures getFeatures() {
		return new DeviceFeatures(this);
	}

	public DeviceHeader getHeader() {
		// A snapshot: later version changes don't update a header already taken.
		return new DeviceHeader(firmwareVersion, protocolVersion);
	}
}
