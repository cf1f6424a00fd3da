/*
 * Scans BLE advertising data for the complete local name and, separately, pulls a 16-byte UUID
 * from a fixed offset. The constructor does the name scan once, and getDeviceName then returns the
 * result.
 */
package com.lorberia.sdk.ble.device;

import com.lorberia.sdk.ble.device.util.UuidConverter;
import java.util.UUID;

public class AdPayloadParser {
	
	public static final int AD_TYPE_UUID128_PARTIAL = 0x07;
	public static final int AD_TYPE_COMPLETE_NAME = 0x09;
	public static final int AD_TYPE_NONE = 0x00;
	
	/**
	 * Stays null when the payload has no complete-name structure. Set to "unknown device" if
	 * decoding throws.
	 */
	private String deviceName = null;
	
	public AdPayloadParser(byte[] advData){
		int index = 0;
		while(index < advData.length){
			// Each structure is a length byte followed by that many bytes, whose first byte is the
			// type. A zero length ends the scan.
			int length = advData[index++] & 0xff;
			if(length == 0 || index >= advData.length)
				break;

			int type = advData[index];
			if(type == 0)
				break;
			
			if(type == AdPayloadParser.AD_TYPE_COMPLETE_NAME){
				try{
					// A name whose length runs past the array end is cut to the bytes that remain.
					if((index + length) > advData.length)
						deviceName = new String(advData, index + 1, advData.length - index - 1);
					else
						deviceName = new String(advData, index + 1, length - 1);
					deviceName = deviceName.trim();
				}catch(Exception e){
					e.printStackTrace();
					deviceName = "unknown device";
				}
				// Only the first name structure found is used.
				break;
			}
			
			// skip to the next AD structure
			index += length;
		}
	}
	
	public String getDeviceName(){
		return deviceName;
	}
	
	public static String parseUuid(byte[] advData) {
		// Needs at least 21 bytes, since the UUID is read from indexes 5 to 20.
		if(advData == null || advData.length < 16 + 5)
			return null;
		byte[] uuidBytes = new byte[16];
		for(int i = 0; i < 16; i++)
			uuidBytes[i] = advData[i + 5];
		long msb = UuidConverter.bytesToLong(uuidBytes);		
		byte[] lsbBytes = new byte[8];
		System.arraycopy(uuidBytes, 8, lsbBytes, 0, 8);
		long lsb = UuidConverter.bytesToLong(lsbBytes);
		java.util.UUID uuid = UuidConverter.toUuid(msb, lsb);
		return uuid == null ? null : uuid.toString().toUpperCase();
	}
}
