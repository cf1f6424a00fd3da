/*
 * Declares the band SDK's operations: setup with a key, scanning, connecting and PIN checks,
 * device info and battery, live measuring and sport data, syncing and deleting monitor files,
 * thresholds, clock plans and firmware upgrade. Nearly every operation is void and reports later
 * through its own nested callback interface, while also declaring throws Exception, so callers
 * handle both failures raised at call time and results delivered afterwards.
 */
package com.cysavia.band.manager;

import android.content.Context;

import com.cysavia.band.bean.BandInfo;
import com.cysavia.band.bean.ClockSettings;
import com.cysavia.band.bean.ConfigItem;
import com.cysavia.band.bean.HealthRecord;
import com.cysavia.band.bean.MeasureData;
import com.cysavia.band.bean.ReadingLimits;
import com.cysavia.band.bean.SportData;

import java.util.List;
import java.util.UUID;

/**
 * The band SDK's API (implemented by BandManager) and its callbacks. Results: 0 = ok, -1 = failed.
 */
public interface BandApi {

	void initialize(Context context, String sdkKey, ValidateCallback callback) throws Exception;

	/**
	 * Each band found is reported on its own through ScanCallback.discoveryICTBand; stopScan ends
	 * the search.
	 */
	void startScan(int[] bandTypes, ScanCallback callback) throws Exception;

	/**
	 * Same as the overload above, but also takes service UUIDs with the band types.
	 */
	void startScan(int[] bandTypes, UUID[] serviceUuids, ScanCallback callback) throws Exception;

	void stopScan();

	/**
	 * Takes the same HealthRecord type that ScanCallback hands out, so a scan result can be passed
	 * straight in; connection changes arrive as int states.
	 */
	void connectDevice(HealthRecord record, ConnectionListener listener) throws Exception;

	void sendPassword(String pin, PasswordCallback listener) throws Exception;

	void resetPassword() throws Exception;

	void sendHandshake() throws Exception;

	void disconnect() throws Exception;

	void release() throws Exception;

	/**
	 * The only query answered synchronously, and one of only two methods that declare no
	 * exception.
	 */
	List<BandInfo> getBands();

	void getDeviceInfo(InfoCallback listener) throws Exception;

	void getBattery(BatteryCallback listener) throws Exception;

	void sendString(String name, WriteCallback listener) throws Exception;

	void startMeasure(ReadingLimits limits, MeasureStartCallback listener) throws Exception;

	/**
	 * Readings arrive as lists of MeasureData through MeasureCallback until stopMeasure is called.
	 */
	void startMeasureData(short mask, int measureMode, MeasureCallback callback) throws Exception;

	void stopMeasure() throws Exception;

	void startSportData(SportDataCallback callback) throws Exception;

	/**
	 * Sync reports progress per step as a type, a list of readings, a current and total count and
	 * a message, with the status reported through a separate method.
	 */
	void startSync(SyncCallback callback) throws Exception;

	void getMonitorDataFiles(FileListCallback callback) throws Exception;

	void deleteFiles(List<String> filePaths, FileDeleteCallback callback) throws Exception;

	void setThresholds(List<ConfigItem> items, ThresholdCallback listener) throws Exception;

	void writePlan(ClockSettings clock, PlanCallback listener) throws Exception;

	void checkUpdate(UpdateCheckCallback callback) throws Exception;

	/**
	 * Progress is reported both as counts and as a percent.
	 */
	void upgradeFirmware(UpgradeCallback callback, String sessionId) throws Exception;

	interface ValidateCallback {
		void validateResult(int result);
	}

	interface ScanCallback {
		void discoveryICTBand(HealthRecord record);
	}

	interface ConnectionListener {
		void connectedState(int state);
	}

	interface PasswordCallback {
		void passwordAuthenticationState(int state);
	}

	interface InfoCallback {
		void onInfo(BandInfo info);
	}

	interface BatteryCallback {
		void onBattery(int level);
	}

	interface WriteCallback {
		void onResult(int result);
	}

	interface MeasureStartCallback {
		void onResult(int result);
	}

	interface ThresholdCallback {
		void onResult(int result);
	}

	interface PlanCallback {
		void onResult(int result);
	}

	interface UpdateCheckCallback {
		void onResult(int result);
	}

	interface FileDeleteCallback {
		void onResult(int result);
	}

	interface MeasureCallback {
		void measureDatas(List<MeasureData> datas);
	}

	interface SportDataCallback {
		void receiveSportData(SportData data);
	}

	interface SyncCallback {
		void onSyncProgress(int type, List<MeasureData> datas, int current, int total, String msg);

		void onSyncStatus(int status);
	}

	interface FileListCallback {
		void onFileList(List<String> paths);
	}

	interface UpgradeCallback {
		void onStatus(int status);

		void onProgress(int current, int total, int percent);
	}
}
