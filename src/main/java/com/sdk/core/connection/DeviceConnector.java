/*
 * Manages the single BLE device connection through BleManager2 and switches it into a faster work
 * mode by disconnecting and reconnecting. The process-wide singleton registers with the greenrobot
 * EventBus, and two events drive the switch: a CardInfo event marks the disconnect done and a
 * CardStatus event marks fast mode running. enableFastMode blocks the calling thread on lock
 * conditions while background threads disconnect and reconnect, then reads the flag the event
 * handler set. The flags live on the singleton and are reset after every wait.
 */
package com.sdk.core.connection;

import de.greenrobot.event.EventBus;

import com.s.app.card.model.CardInfo;
import com.s.app.card.model.CardStatus;
import com.s.ble.comm.BleManager2;
import com.s.sdk.ble.comm.device.BleDevice;
import com.s.app.ble.comm.state.impl.CleanupState;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceConnector
{

	private static final Logger logger = LoggerFactory.getLogger(DeviceConnector.class.getSimpleName());

    private final Lock disconnectLock = new ReentrantLock();  
    private final Condition disconnectCondition = disconnectLock.newCondition();
    
    private boolean disconnected = false;
    
    private final Lock fastModeLock = new ReentrantLock();  
    private final Condition fastModeCondition = fastModeLock.newCondition();   
    
    private boolean fastModeRunning = false;

    /**
     * The lock is taken because Condition.signalAll requires the caller to hold it.
     */
    private void signal(Lock lock, Condition condition){
    	lock.lock();
    	try{
    		condition.signalAll();
    	}finally{
    		lock.unlock();
    	}
    }

    /**
     * Waits at most timeout milliseconds; a timeout or interrupt returns normally, so the caller's
     * flag read decides the outcome, false when no event arrived.
     */
    private void await(Lock lock, Condition condition, long timeout){
    	lock.lock();
    	try{
    		condition.await(timeout, TimeUnit.MILLISECONDS);
    	}catch(InterruptedException e){
    		logger.error("lockIt InterruptedException", e);
    	}
    	finally{
    		lock.unlock();
    	}
    }

    /**
     * Reconnects in mode 1 on a background thread and waits up to 30 s for onEvent(CardStatus). The
     * flag is reset on every exit, so the next call starts from false.
     */
    private boolean waitForFastMode(final BleDevice device){
    	// Mode 1 and stage 1 are set before the reconnect thread hands the device back to the
    	// manager.
    	device.setWorkMode(1);
    	device.setConnectStage(1);
   		try{
    		// connect runs off the calling thread so this thread can start waiting; it only sets
    		// the device when getDeviceCount() reports 0.
    		new Thread(new Runnable() {
				@Override
				public void run() {
					connect(device);
				}
    		}).start();
    		await(fastModeLock, fastModeCondition, 30000);
    		return fastModeRunning;
    	}finally{
    		fastModeRunning = false;
    	}
    }

    /**
     * Same pattern as waitForFastMode for disconnecting, with a 6 s limit, waiting on
     * onEvent(CardInfo).
     */
    private boolean waitForDisconnect(final BleDevice device){
    	device.setWorkMode(1);
   		try{
    		new Thread(new Runnable() {
				@Override
				public void run() {
					disconnect();
				}
    		}).start();
    		await(disconnectLock, disconnectCondition, 6000);
    		return disconnected;
    	}finally{
    		disconnected = false;
    	}
    }

	private BleManager2 deviceManager; 

    private static final Object instanceLock = new Object();
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile DeviceConnector instance;
    
    private DeviceConnector() {
    	deviceManager = BleManager2.getInstance();
 		// Registration lets EventBus deliver CardInfo and CardStatus events to the handler methods
 		// below for the life of the singleton.
 		EventBus.getDefault().register(this);
    }
    
	public static DeviceConnector getInstance() {
		// Double-checked locking
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                	instance = new DeviceConnector();
                }
            }
        }
        return instance;
	}


    /**
     * Runs on the bus's async thread, so the reset clears the device meanwhile. Sleeps 1 s before
     * setting the flag and waking waitForDisconnect.
     */
    public void onEventAsync(CardInfo info){
    	logger.debug("FastModeDisconn got!");
    	try{
    		Thread.sleep(1000);
    	}catch(InterruptedException e){
    		e.printStackTrace();
    	}
    	disconnected = true;
    	signal(disconnectLock, disconnectCondition);
    }
    
    /**
     * Delivered on the posting thread; it marks fast mode running and wakes waitForFastMode.
     */
    public void onEvent(CardStatus info){
    	logger.debug("FastModeRunning got!");
    	fastModeRunning = true;
    	signal(fastModeLock, fastModeCondition);
    }
	

	/**
	 * Returns false without changes when getDeviceCount() is non-zero, refusing a second device.
	 */
	public boolean connect(BleDevice device){
		if(getDeviceCount() == 0){
			deviceManager.setDevice(device);
			return true;
    	}else{
    		logger.error("MeldavexConn connected one device, cannot connect another!");
    		return false;
    	}
	}
	
	public BleDevice getDevice(){
		BleDevice device = BleManager2.getDevice();
		return device == null ? null: device;
	}
    public void disconnect(){
    	if(deviceManager == null){
    		deviceManager = BleManager2.getInstance();
    	}
    	if(getDeviceCount()!=0){
    		// Cleanup is dispatched to the manager only when the device reports a non-zero status;
    		// the method returns without waiting for it.
    		deviceManager.dispatchState(new CleanupState());
    	}else{
    		logger.info("MeldavexConn No device connect!No need to disconnect!");
    	}
    }
    
    public int getDeviceCount(){
    	BleDevice device = BleManager2.getDevice();
    	// Returns the device's connection status, or 0 with no device; connect needs 0 and
    	// enableFastMode needs 1.
    	return device == null ? 0 : device.getConnStatus();
    }
    
    public boolean enableFastMode(){
    	boolean result = false;
    	// Disconnects and waits up to 6 s. If that fails, it reconnects in mode 0 on a background
    	// thread and returns false. Otherwise it reconnects in mode 1 and returns whether fast
    	// mode was confirmed within 30 s, so the caller may block about 36 s in total.
    	if(getDeviceCount() == 1){
         	final BleDevice device = getDevice();
         	if(device != null){
         		if(!waitForDisconnect(device)){
         			new Thread(new Runnable() {
        				@Override
        				public void run() {
        					device.setWorkMode(0);
        					connect(device);
        				}
         			}).start();
         		}else{
         			if(waitForFastMode(device)){
         				result = true;
         			}
         		}
         	}
    	}
    	return result;
    }
    
}
