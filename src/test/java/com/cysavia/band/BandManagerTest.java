package com.cysavia.band;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.cysavia.band.bean.BandInfo;
import com.cysavia.band.bean.ClockSettings;
import com.cysavia.band.bean.ConfigItem;
import com.cysavia.band.bean.HealthRecord;
import com.cysavia.band.bean.MeasureData;
import com.cysavia.band.ble.BleUuids;
import com.cysavia.band.manager.BandManager;
import com.cysavia.band.util.ChecksumCalculator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import server.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AsyncGattShadow.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BandManagerTest {
	private final List<String> events = new ArrayList<String>();
	private final BandManager manager = BandManager.getInstance();
	private FakeBand band;

	@Before
	public void connectWithPin() throws Exception {
		band = new FakeBand();
		manager.initialize(RuntimeEnvironment.getApplication(), "cysavia", r -> { });
		HealthRecord record = new HealthRecord();
		record.setMacAddress(FakeBand.MAC);
		record.setSerialNumber("100023456");
		manager.connectDevice(record, state -> events.add("connected " + state));
		band.acceptConnection();
		manager.sendPassword("3456", state -> events.add("pin " + state));
		FakeBand.idle();
		assertArrayEquals("3456".getBytes(), FakeBand.written(BleUuids.PASSWORD_CHARACTERISTIC));
		band.send(BleUuids.PASSWORD_SERVICE, BleUuids.AUTH_STATE_CHARACTERISTIC, new byte[] { 1 });
		assertEquals("[connected 0, pin 0]", events.toString());
		events.clear();
	}

	@After
	public void disconnect() throws Exception {
		if (manager.connected) {
			manager.disconnect();
		}
		manager.unregisterReceiver();
	}

	@Test
	public void deliversLiveReadingsAndSportData() throws Exception {
		manager.startMeasureData((short) 7, 0, datas -> {
			for (MeasureData d : datas) {
				events.add("type " + d.getMeasureType() + " = " + d.getValue());
			}
		});
		manager.startSportData(s -> events.add(s.getSteps() + " steps " + s.getCalories() + " kcal " + s.getDistance()));
		FakeBand.idle();
		band.send(BleUuids.MEASURE_SERVICE, BleUuids.MEASURE_DATA_CHARACTERISTIC, FakeBand.measure(2, "98"));
		band.send(BleUuids.MEASURE_SERVICE, BleUuids.MEASURE_DATA_CHARACTERISTIC, FakeBand.measure(3, "72"));
		byte[] sport = "\u0000\u000f11234#256#30.8#".getBytes("ISO-8859-1");
		band.send(BleUuids.MODE_SERVICE, BleUuids.MODE_CHARACTERISTIC, sport);

		assertEquals("[type 2 = 98.0, type 4 = 72.0, 1234 steps 56 kcal 0.8]", events.toString());
		assertArrayEquals(new byte[] { 0, 7, 0 }, FakeBand.written(BleUuids.MEASURE_CONFIG_CHARACTERISTIC));
	}

	@Test
	public void syncsOfflineRecordsIntoFilesAndDeletesThem() throws Exception {
		manager.startSync(new com.cysavia.band.manager.BandApi.SyncCallback() {
			@Override
			public void onSyncProgress(int type, List<MeasureData> datas, int current, int total, String msg) {
				if (type == 0) {
					for (MeasureData d : datas) {
						events.add("record " + d.getMeasureType() + " = " + d.getValue());
					}
				}
			}

			@Override
			public void onSyncStatus(int status) {
				events.add("sync " + status);
			}
		});
		FakeBand.idle();
		assertArrayEquals(new byte[] { 1 }, FakeBand.written(BleUuids.SYNC_CONTROL_CHARACTERISTIC));
		// one stage: length 18, 16 left, type 2, header time, a file-start record, a low reading, CRC
		byte[] records = { 8, 30, 0, (byte) 0xFE, 85, 16, 0, 0, 8, 31, 0, 2, 0, 97, 0, 0 };
		short crc = ChecksumCalculator.toCrc16(ChecksumCalculator.update(0, records, records.length));
		byte[] frame = new byte[15 + records.length + 2];
		byte[] head = { 0, 18, 0, 0, 0, 16, 2, 20, 26, 12, 17, 0, 10, 0 };
		System.arraycopy(head, 0, frame, 0, head.length);
		System.arraycopy(records, 0, frame, 15, records.length);
		frame[frame.length - 2] = (byte) (crc >> 8);
		frame[frame.length - 1] = (byte) crc;
		band.send(BleUuids.SYNC_SERVICE, BleUuids.SYNC_DATA_CHARACTERISTIC, frame);
		assertEquals("[record 2 = 97.0, sync 0]", events.toString());

		final List<String> files = new ArrayList<String>();
		manager.getMonitorDataFiles(files::addAll);
		assertEquals(1, files.size());
		assertTrue(files.get(0), new File(files.get(0)).getName().matches("_100023456_\\d+_1_85_done\\.dat"));
		manager.deleteFiles(files, r -> events.add("deleted " + r));
		assertEquals(false, new File(files.get(0)).exists());
	}

	@Test
	public void readsInfoAndBattery() throws Exception {
		band.characteristic(BleUuids.DEVICE_INFO_SERVICE, BleUuids.DEVICE_INFO_CHARACTERISTIC)
				.setValue("iCT-B2|HW3|2.1\u0000|x|DemoVendor|1.4");
		final BandInfo[] info = new BandInfo[1];
		manager.getDeviceInfo(i -> info[0] = i);
		FakeBand.idle();
		band.send(BleUuids.DEVICE_INFO_SERVICE, BleUuids.BATTERY_CHARACTERISTIC,
				"\u0050\u0001\u00011.01.11.21.3".getBytes("ISO-8859-1"));
		assertEquals("iCT-B2 HW3 2.1 DemoVendor 1.4 sd 1.0 mbBoot 1.1 mbApp 1.2 maBoot 1.3",
				info[0].getProductName() + " " + info[0].getHwVersion() + " " + info[0].getMaAppVersion() + " "
						+ info[0].getManufacturer() + " " + info[0].getFirmwareVersion() + " sd "
						+ info[0].getMbSdVersion() + " mbBoot " + info[0].getMbBootVersion() + " mbApp "
						+ info[0].getMbAppVersion() + " maBoot " + info[0].getMaBootVersion());
		manager.getBattery(level -> events.add("battery " + level));
		FakeBand.idle();
		band.send(BleUuids.DEVICE_INFO_SERVICE, BleUuids.BATTERY_CHARACTERISTIC, new byte[] { 77 });
		assertEquals("[battery 77]", events.toString());
	}

	@Test
	public void firmwareCheckAsksTheServerAndFetchesOnlyNewerModules() throws Exception {
		StandInServer.start();
		final int[] check = { 1 };
		manager.checkUpdate(r -> check[0] = r);
		assertEquals(-1, check[0]);
		band.characteristic(BleUuids.DEVICE_INFO_SERVICE, BleUuids.DEVICE_INFO_CHARACTERISTIC)
				.setValue("iCT-B2|HW3|2.1|x|DemoVendor|1.4");
		manager.getDeviceInfo(i -> { });
		FakeBand.idle();
		band.send(BleUuids.DEVICE_INFO_SERVICE, BleUuids.BATTERY_CHARACTERISTIC,
				"\u0050\u0001\u00011.01.11.21.3".getBytes("ISO-8859-1"));
		long end = System.currentTimeMillis() + 15000;
		while (check[0] != 0 && System.currentTimeMillis() < end) {
			FakeBand.idle();
			Thread.sleep(20);
			manager.checkUpdate(r -> check[0] = r);
		}
		assertEquals(0, check[0]);
		assertEquals("[ict_MB_APP_1.8.bin]", java.util.Arrays.toString(RuntimeEnvironment.getApplication().getCacheDir()
				.list((dir, name) -> name.endsWith(".bin"))));
	}

	@Test
	public void writesThresholdsNameAndPlanFrameByFrame() throws Exception {
		ConfigItem item = new ConfigItem();
		item.setType(2);
		item.setId("7");
		item.setValueB("90");
		item.setValueC("100");
		item.setValueD("1");
		manager.setThresholds(Collections.singletonList(item), r -> events.add("thresholds " + r));
		FakeBand.idle();
		assertEquals("\u0000\u000c2#7#90#100#1", new String(FakeBand.written(BleUuids.THRESHOLD_CHARACTERISTIC), "ISO-8859-1"));

		manager.sendString("客厅手环", r -> events.add("name " + r));
		FakeBand.idle();
		manager.sendString("a very long band name", r -> events.add("long name " + r));
		FakeBand.idle();
		assertEquals("客厅手环", new String(FakeBand.written(BleUuids.DEVICE_NAME_CHARACTERISTIC), "UTF-8"));

		ClockSettings plan = new ClockSettings();
		plan.setDeviceId("D1");
		plan.setStartTime(0);
		plan.setEndTime(3600);
		plan.setWeekdays(7);
		plan.setSampleType(2);
		manager.writePlan(plan, r -> events.add("plan " + r));
		FakeBand.idle();
		String text = new String(FakeBand.written(BleUuids.PLAN_CHARACTERISTIC), "UTF-8");
		assertTrue(text, text.substring(2).matches("#D1\\|\\d\\d:00-\\d\\d:00\\|1111111\\|0\\|110\\|000\\|0\\|0\\|1\\|2\\|7\\|3600\\|0\\|0\\|#"));
		assertEquals("[thresholds 0, name 0, long name -1, plan 0]", events.toString());
	}

	@Test
	public void failedGattConnectionIsReportedAsDisconnected() {
		band.callback.onConnectionStateChange(band.gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
		FakeBand.idle();
		assertEquals("[connected -1]", events.toString());
	}
}
