package com.s.a.f;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.s.a.f.b.calc.ExerciseCalculator;
import com.s.a.f.b.calc.ExerciseCalculatorImpl;
import com.s.a.f.b.sleep.SleepAnalyzer;
import com.s.a.f.b.sleep.SleepAnalyzerImpl;
import com.s.a.util.ContextHolder;
import com.s.app.card.model.BluetoothOnEvent;
import com.s.device.api.DeviceApi;
import com.s.device.api.DeviceApiImpl;
import com.s.lib.api.service.apdu.channel.ApduService;
import com.s.lib.api.service.apdu.channel.ApduServiceImpl;
import com.s.lib.api.service.ble.BleScanner;
import com.s.lib.api.service.ble.MeldavexManager;
import com.s.lib.api.service.ble.MeldavexManagerImpl;
import com.s.lib.api.service.ble.ScanStarter;

/**
 * Starts the band SDK and hands out its services. Order: context holder, then the manager (which
 * starts the command send loop and the connection state machine), then the Bluetooth-on watch.
 */
public final class MeldavexSdk {

	private static MeldavexSdk instance;

	private MeldavexSdk() {
	}

	public static synchronized void init(Context context) {
		if (instance != null) {
			return;
		}
		ContextHolder.getInstance().setContext(context);
		MeldavexManagerImpl.getInstance();
		context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
					de.greenrobot.event.EventBus.getDefault().post(new BluetoothOnEvent());
				}
			}
		}, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		instance = new MeldavexSdk();
	}

	public static MeldavexSdk get() {
		if (instance == null) {
			throw new IllegalStateException("MeldavexSdk.init(context) first!");
		}
		return instance;
	}

	public ScanStarter getScanner() {
		return BleScanner.create();
	}

	public MeldavexManager getManager() {
		return MeldavexManagerImpl.getInstance();
	}

	public DeviceApi getDeviceApi() {
		return DeviceApiImpl.getInstance();
	}

	public ApduService getApduService() {
		return ApduServiceImpl.getInstance();
	}

	public ExerciseCalculator getExerciseCalculator() {
		return new ExerciseCalculatorImpl();
	}

	public SleepAnalyzer getSleepAnalyzer() {
		return SleepAnalyzerImpl.getInstance();
	}
}
