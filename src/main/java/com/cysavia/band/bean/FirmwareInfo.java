/*
 * Holds one firmware download URL together with an int rank, both set and read directly.
 */
package com.cysavia.band.bean;

public class FirmwareInfo {

	private String url;
	private int rank;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

}
