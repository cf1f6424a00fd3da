package com.s.lib.api.service.ble;

import com.s.lib.api.MeldavexDevice;

public interface MeldavexManager {
	
	int TYPE_NONE = 0;
	
	int TYPE_PAIR = 1;
	
	int TYPE_CONFIRM = 2;
	
	/**
	 * In MeldavexManagerImpl these return 0 on success and negative codes on failure.
	 */
	int pair();
	
	int pairDevice(MeldavexDevice meldavexDevice);
	
	int confirmPair(String token);
	
	void setConnectionListener(ConnectionListener connectionListener);

	void disconnect();

	void connect(MeldavexDevice meldavexDevice);

	MeldavexDevice getDevice();
	
	int getConnectionState();
	
}
