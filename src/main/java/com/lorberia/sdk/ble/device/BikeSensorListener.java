/*
 * Declares eight callback methods that a listener implements to receive sensor readings, bike
 * state, setting status codes, scan results and work-mode replies.
 */
package com.lorberia.sdk.ble.device;

import bike.BikeType;
import bike.WorkMode;
import velo.VeloStatus;

public interface BikeSensorListener {

	void onNotificationSensorData(short rpm, int timerSeconds, int speed_kmOrmile);

	void onBikeSensorGetting(BikeState state);

	void onBikeSensorSetting(short status);

	void onNotificationBikeSpeed(float speed, float distance);

	void onNotificationBikeCadence(int rpm);

	void onBikeSensorScan(int type, int deviceId, short model, short data_1);

	void onVeloWorkModeGet(WorkMode workMode, BikeType type, VeloStatus status, short data);

	void onVeloWorkModeSet(short errcode);

}
