/*
 * Parses a manufacturer-specific advertising element: a 16-bit id, then the remaining payload
 * bytes.
 */
package com.zalsarel.lib.core.scan;

class TypeManufacturerData extends AdElement {
	int manufacturer;
	byte[] manufacturerData;

	public TypeManufacturerData(byte[] bytes, int position, int length) {		
		// Null input, a negative position, a length under 2, or fewer than two bytes left all give
		// id 0 and empty data.
		if (bytes == null || position < 0 || length < 2 || position > bytes.length - 2) {
			this.manufacturer = 0;
			this.manufacturerData = new byte[0];
			return;
		}
		// Little-endian: bytes 0x4C then 0x00 give 0x004C.
		this.manufacturer = (bytes[position] & 0xff) | ((bytes[position + 1] & 0xff) << 8);
		position += 2;
		// Clamped to the bytes left. For example, length 10 with 5 bytes after the id copies 5.
		length = Math.min(length - 2, bytes.length - position);
		this.manufacturerData = new byte[length];
		System.arraycopy(bytes, position, this.manufacturerData, 0, length);		
	}
	
	public byte[] getBytes() {
		return this.manufacturerData;
	}

	public int getManufacturer() {
		return this.manufacturer;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer("Manufacturer data (manufacturer: " + hex16(this.manufacturer) + "): ");
		for (int i = 0; i < this.manufacturerData.length; i++) {
			if (i > 0) {
				buf.append("-");
			}
			buf.append(hex8(this.manufacturerData[i] & 0xff));
		}
		
		return new String(buf);
	}
}
