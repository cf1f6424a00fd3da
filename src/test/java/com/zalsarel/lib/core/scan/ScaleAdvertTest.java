/*
 * Checks that manufacturer data is read from offset 2 as a little-endian id (0x34, 0x12 gives
 * 0x1234).
 */
package com.zalsarel.lib.core.scan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScaleAdvertTest {

	@Test
	public void manufacturerDataIsReadLittleEndianAndClampedToTheRecord() {
		byte[] advert = { 0x05, (byte) 0xff, 0x34, 0x12, (byte) 0xab, 0x01 };
		// A length of 8 runs past the 6-byte array, so only ab-01 is kept as data.
		TypeManufacturerData data = new TypeManufacturerData(advert, 2, 8);
		assertEquals(0x1234, data.getManufacturer());
		assertEquals("Manufacturer data (manufacturer: 1234): ab-01", data.toString());
	}
}
