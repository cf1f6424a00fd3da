package com.s.lib.api.service.ble;

public interface ConnectionListener {

	/**
	 * MeldavexManagerImpl forwards the count from each pair-code event as the status.
	 */
	void connStatus(int status);

}
