package com.cysavia.band;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cysavia.band.bean.HealthRecord;
import com.cysavia.band.bean.MeasureData;
import com.cysavia.band.ble.BleUuids;
import com.cysavia.band.manager.BandApi;
import com.cysavia.band.manager.BandManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AsyncGattShadow.class)
public class BandManagerTest {

	@Test
	public void connectsWithPinAndDeliversLiveReadings() throws Exception {
		FakeBand band = new FakeBand();
		final List<String> events = new ArrayList<String>();
		BandManager manager = BandManager.getInstance();
		manager.initialize(RuntimeEnvironment.getApplication(), "cysavia", r -> events.add("valid " + r));
		HealthRecord record = new HealthRecord();
		record.setMacAddress(FakeBand.MAC);
		record.setSerialNumber("100023456");
		manager.connectDevice(record, state -> events.add("connected " + state));
		band.acceptConnection();

		manager.sendPassword("3456", state -> events.add("pin " + state));
		FakeBand.idle();
		assertArrayEquals("3456".getBytes(), FakeBand.written(BleUuids.PASSWORD_CHARACTERISTIC));
		band.send(BleUuids.PASSWORD_SERVICE, BleUuids.AUTH_STATE_CHARACTERISTIC, new byte[] { 1 });

		manager.startMeasureData((short) 7, 0, datas -> {
			for (MeasureData d : datas) {
				events.add("type " + d.getMeasureType() + " = " + d.getValue());
			}
		});
		FakeBand.idle();
		band.send(BleUuids.MEASURE_SERVICE, BleUuids.MEASURE_DATA_CHARACTERISTIC, FakeBand.measure(2, "98"));
		band.send(BleUuids.MEASURE_SERVICE, BleUuids.MEASURE_DATA_CHARACTERISTIC, FakeBand.measure(3, "72"));

		assertEquals("[connected 0, pin 0, type 2 = 98.0, type 4 = 72.0]", events.stream()
				.filter(e -> !e.startsWith("valid")).collect(java.util.stream.Collectors.toList()).toString());
		manager.disconnect();
	}
}
