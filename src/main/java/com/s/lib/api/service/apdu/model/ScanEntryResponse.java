/*
 * Extends ApduResponse with a list of ScanEntry results, null until setEntries is called.
 */
package com.s.lib.api.service.apdu.model;

import java.util.List;

public class ScanEntryResponse extends ApduResponse {

	private List<ScanEntry> entries;

	public List<ScanEntry> getEntries() {
		return entries;
	}

	public void setEntries(List<ScanEntry> entries) {
		this.entries = entries;
	}

}
