/*
 * Connection stages reported to ConnectStatusListener, in order pairing, paired, connected and
 * ready; toString returns its display label.
 */
package com.renrifen.sdk.core.device;

public enum ConnectStatus {
	//0
	STATUS_PAIRING("正在配对"),
	//1
	STATUS_PAIRED("已经配对，正在连接"),
	//2
	STATUS_CONNECTED("已经连接"),
	//3
	STATUS_MEASURE_PREPARED("已经连接成功，可以测量");
	
	private String label;
	private ConnectStatus(String label)
	{
		this.label = label;
	}
	
	@Override
	public String toString() {
		return label;
	}
}
