/*
 * Pairs and connects one BLE device through BleManager2, as a lazily created singleton.
 * Construction starts the command transceiver on its own thread and registers with the EventBus.
 * The EventBus calls onEvent: a HandshakeOkEvent wakes a blocked pairDevice, and a Counter event
 * is passed on to the ConnectionListener. pair and confirmPair need a device already set by
 * pairDevice or connect. For code-type devices, pair fetches a code into pairCode and confirmPair
 * compares the caller's token against it. Failures return negative codes and mostly dispatch a
 * CleanupState through disconnect.
 */
package com.s.lib.api.service.ble;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.s.lib.api.MeldavexDevice;
import com.s.a.util.ContextHolder;
import com.s.device.convert.DeviceConverter;
import com.s.app.device.digest.DigestUtil;
import com.s.a.model.AlwaysTrueFlag;
import com.s.a.model.FlagSource;
import com.s.a.model.IntListProvider;
import com.s.a.model.IntListSource;
import com.s.app.card.model.Counter;
import com.s.app.card.model.HandshakeOkEvent;
import com.s.sdk.http.sdk.AuthRequest;
import com.s.ble.comm.BleManager2;
import com.meldavex.ble.command.CmdTransceiver;
import com.s.a.a.d.b.command.ConfirmRejectReq;
import com.s.a.a.d.b.command.ConfirmResp;
import com.s.a.a.d.b.command.ShortNameReq;
import com.s.sdk.ble.comm.device.BleDevice;
import com.s.app.ble.comm.state.State;
import com.s.app.ble.comm.state.impl.CleanupState;
import com.s.app.ble.comm.state.impl.HandShakeOkState;
import com.s.app.ble.comm.state.impl.PairState;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public class MeldavexManagerImpl implements MeldavexManager {

	private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(MeldavexManagerImpl.class.getSimpleName());

	private static    final Object    LOCK     = new Object();
	/**
	 * volatile lets the unlocked first check in getInstance see a fully built object.
	 */
	private static volatile MeldavexManager instance = null;
	private           ConnectionListener           connListener = null;
	/**
	 * lock and condition let pairDevice wait for the EventBus handshake. confirmed is set true
	 * only while holding lock.
	 */
	private final     Lock               lock      = new ReentrantLock();
	private final     Condition          condition = lock.newCondition();
	private           boolean            confirmed = false;
	/**
	 * volatile lets onEvent, on the event thread, read this flag without the lock. Handshake
	 * events arriving outside pairDevice are ignored.
	 */
	private volatile  boolean            pairing   = false;
	/**
	 * "xxxx" marks that no code is available, and confirmPair refuses to compare while it holds
	 * this value.
	 */
	private           String             pairCode  = "xxxx";
	/**
	 * Device types that connect accepts; any other type throws.
	 */
	private IntListSource supportedTypes   = new IntListProvider();
	/**
	 * When active, connect demands a non-blank sn and marks the device as needing one.
	 */
	private FlagSource snConfig        = new AlwaysTrueFlag();

	private BleManager2 connManager = BleManager2.getInstance();

	/**
	 * The CmdTransceiver singleton runs on this dedicated thread, started once in the constructor.
	 */
	private Runnable worker;
	private Thread   workerThread;

	private MeldavexManagerImpl() {
		LOG.info("meldavexBLE init()");
		worker = CmdTransceiver.getInstance();
		workerThread = new Thread(worker);
		workerThread.start();
		de.greenrobot.event.EventBus.getDefault().register(this);
	}

	public static MeldavexManager getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new MeldavexManagerImpl();
					return instance;
				}
			}
		}
		return instance;
	}

	private void notifyConnStatus(int cs) {
		if (connListener != null) {
			connListener.connStatus(cs);
		}
	}

	/**
	 * A ReentrantLock already held by the caller is simply re-entered here, so calling this from
	 * onEvent while locked works.
	 */
	private void signalLock(Lock lock, Condition condition) {
		lock.lock();
		try {
			condition.signalAll();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * await releases the lock while waiting, which lets onEvent acquire it and signal. It returns
	 * on a signal, after the timeout, or on interrupt; an interrupt is only logged, and the caller
	 * then rechecks confirmed.
	 */
	private void awaitLock(Lock lock, Condition condition, long millSec) {
		lock.lock();
		try {
			condition.await(millSec, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			LOG.error("lockIt InterruptedException", e);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The device is handed to BleManager2 only when getConnectionState is 0. true means setDevice
	 * was called; it does not mean the link is already up.
	 */
	private boolean connectDevice(BleDevice bleDevice) {
		boolean result;
		if (getConnectionState() == 0) {
			connManager.setDevice(bleDevice);
			result = true;
		} else {
			LOG.error("connected one device, cannot connect another!");
			result = false;
		}
		return result;
	}

	private String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Hashes the first signing certificate with DigestUtil.sha1. Any failure yields null, which
	 * pairDevice passes to auth as is.
	 */
	private String getSignature(Context context) {
		String pkgName = getPackageName(context);
		String signDigest;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
			signDigest = DigestUtil.sha1(info.signatures[0].toByteArray());
		} catch (Exception ex) {
			ex.printStackTrace();
			signDigest = null;
		}
		return signDigest;
	}

	/**
	 * The code is reset first, so a failed fetch leaves the "xxxx" marker in place. The getText
	 * value becomes the pair code only if the device answers.
	 */
	private String fetchPairCode() {
		pairCode = "xxxx";
		ShortNameReq req = new ShortNameReq();
		String cp = req.getText();
		ConfirmResp resp = (ConfirmResp) req.sendSync();
		if (resp == null) {
			LOG.warn("codePair resp error!");
			// A null code makes pair return -1 through its isBlank check.
			cp = null;
			disconnect();
		} else {
			pairCode = cp;
		}
		return cp;
	}

	/**
	 * Null means no reply and an unconfirmed reply means the user did not accept. Both disconnect
	 * and return -1; a confirmed reply returns confirmPairSuccess's result.
	 */
	private int clickPair() {
		ConfirmResp resp = new ConfirmRejectReq().sendSync();
		int result;
		if (resp == null) {
			LOG.info("clickPair timeout!");
			disconnect();
			result = -1;
		} else {
			if (resp.isConfirmed()) {
				LOG.info("clickPair succ");
				result = confirmPairSuccess();
			} else {
				LOG.info("clickPair user not click!");
				disconnect();
				result = -1;
			}
		}
		return result;
	}

	/**
	 * Succeeds only in HandShakeOkState with a current device. It then marks the device paired,
	 * dispatches PairState and returns 0; otherwise it disconnects and returns -1.
	 */
	private int confirmPairSuccess() {
		int result;
		State currState = currentState();
		if (currState == null || !(currState instanceof HandShakeOkState)) {
			LOG.warn("codeConfirmSucc fail! curr state is not HandShakeOkState!");
			disconnect();
			result = -1;
		} else {
			BleDevice device = BleManager2.getDevice();
			if (device == null) {
				LOG.warn("codeConfirmSucc fail! device is empty!");
				disconnect();
				result = -1;
			} else {
				device.setPaired(true);
				connManager.dispatchState(new PairState());
				result = 0;
			}
		}
		return result;
	}

	private State currentState() {
		if (connManager == null) {
			connManager = BleManager2.getInstance();
		}
		return connManager.getConnState();
	}

	@Override
	public int pair() {
		MeldavexDevice sd = getDevice();
		int result;
		if (sd == null) {
			LOG.warn("pair fail for conn error!");
			disconnect();
			result = -1;
		} else {
			if (MeldavexDevice.PAIR_TYPE_CODE == sd.getPairType()) {
				String cp = fetchPairCode();
				if (!StringUtils.isBlank(cp)) {
					result = 0;
				} else {
					result = -1;
				}
			} else if (MeldavexDevice.PAIR_TYPE_CLICK == sd.getPairType()) {
				result = clickPair();
			} else {
				disconnect();
				throw new UnsupportedOperationException("device no support PairType!");
			}
		}
		return result;
	}

	/**
	 * Returns -3 when auth does not answer "0000" and -2 on any Throwable during auth. Returns -1
	 * when another device is connected, the 30 s wait times out, no device is present, or the sn
	 * is blank. Returns 0 on success, with the sn copied into meldavexDevice.
	 */
	@Override
	public int pairDevice(MeldavexDevice meldavexDevice) {
		int result = -1;
		pairCode = "xxxx";
		// pairing is raised before connecting so a handshake arriving during the connect is
		// caught. The finally block clears it on every exit, including the early auth returns.
		pairing = true;
		try {
			try{
				Context app = ContextHolder.getInstance().getContext();
				String pkgName = getPackageName(app);
				String signature = getSignature(app);
				LOG.debug("app pn:{}; sign:{}", pkgName, signature);
				String authResult = AuthRequest.auth(pkgName, signature, "");
				if (!"0000".equals(authResult)) {
					LOG.info("app skd auth fail!");
					return -3;
				} else {
					LOG.info("app skd auth success!");
				}
			}catch (Throwable e){
				LOG.error("app skd auth error!", e);
				return -2;
			}

			// Reset before connecting so a confirmation left from an earlier attempt cannot count.
			confirmed = false;
			BleDevice bleDevice = DeviceConverter.toBean(meldavexDevice, false);
			if (!connectDevice(bleDevice)) {
				return -1;
			}
			// Checking confirmed under the lock closes the race with onEvent, which needs the same
			// lock. Either onEvent has already run and the wait is skipped, or its signal arrives
			// while this thread waits, for at most 30000 ms.
			lock.lock();
			try {
				if (!confirmed) {
					awaitLock(lock, condition, 30000);
				}
			} finally {
				lock.unlock();
			}
			// Only confirmed tells a real handshake from a timeout; a spurious wakeup also ends in
			// the failure branch.
			if (confirmed) {
				BleDevice device = BleManager2.getDevice();
				if (device == null) {
					result = -1;
					disconnect();
				} else {
					// The sn is copied onto the caller's object before the blank check, so a
					// failed call can still leave a blank sn there.
					meldavexDevice.setSn(device.getSn());
					if (StringUtils.isBlank(device.getSn())) {
						result = -1;
						disconnect();
					} else {
						result = 0;
					}
				}
			} else {
				result = -1;
				disconnect();
			}
		}finally {
			pairing = false;
		}
		return result;
	}

	public void onEvent(HandshakeOkEvent pairDoneEvent) {
		// Ignored unless pairDevice is waiting. The flag is set and the signal sent under the same
		// lock that pairDevice checks.
		if (pairing) {
			lock.lock();
			try {
				confirmed = true;
				signalLock(lock, condition);
			} finally {
				lock.unlock();
			}
		}
	}

	public void onEvent(Counter event) {
		notifyConnStatus(event.getCount());
	}

	@Override
	public int confirmPair(String token) {
		try {
			int result;
			MeldavexDevice meldavexDevice = getDevice();
			if (meldavexDevice == null) {
				LOG.warn("codeConfirm fail for conn error!");
				disconnect();
				result = -1;
			} else {
				if (MeldavexDevice.PAIR_TYPE_CODE != meldavexDevice.getPairType()) {
					throw new UnsupportedOperationException("device no support pairConfirm!");
				}
				if (StringUtils.equals(pairCode, "xxxx")) {
					result = -1;
					LOG.info("codeConfirm fail for not init");
					disconnect();
				} else {
					boolean eq = StringUtils.equals(pairCode, token);
					if (eq) {
						LOG.info("codeConfirm Succ");
						return confirmPairSuccess();
					} else {
						LOG.info("codeConfirm fail");
						result = -2;
					}
				}
			}
			return result;
		} finally {
			pairCode = "xxxx";
		}
	}

	@Override
	public void setConnectionListener(ConnectionListener connectionListener) {
		connListener = connectionListener;
	}

	@Override
	public int getConnectionState() {
		int result;
		BleDevice device = BleManager2.getDevice();
		if (device == null) {
			result = 0;
		} else {
			result = device.getConnStatus();
		}
		return result;
	}

	@Override
	public void disconnect() {
		if (getConnectionState() != 0) {
			connManager.dispatchState(new CleanupState());
		} else {
			LOG.warn("No device connect, no need to disconnect!");
		}
	}

	@Override
	public void connect(MeldavexDevice meldavexDevice) {
		if (meldavexDevice.getType() < 0) {
			throw new IllegalArgumentException("Meldavex must setType first!");
		}
		if (StringUtils.isBlank(meldavexDevice.getMac())) {
			throw new IllegalArgumentException("Meldavex Mac is blank!");
		}
		String sn = meldavexDevice.getSn();
		if (StringUtils.isBlank(sn) && snConfig.isActive()) {
			throw new IllegalArgumentException("sn is blank!");
		}
		int type = meldavexDevice.getType();
		if (!supportedTypes.getInts().contains(type)) {
			throw new UnsupportedOperationException("device type:"+
					type + " no support!");
		}
		BleDevice device = DeviceConverter.toBean(meldavexDevice, true);
		device.setSnRequired(snConfig.isActive());
		connectDevice(device);
	}

	@Override
	public MeldavexDevice getDevice() {
		BleDevice device = BleManager2.getDevice();
		MeldavexDevice meldavexDevice;
		if (device == null) {
			meldavexDevice = null;
		} else {
			meldavexDevice = DeviceConverter.fromBean(device);
		}
		return meldavexDevice;
	}

}
