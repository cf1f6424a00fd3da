/*
 * Wakes every 5 s to end commands stuck in either queue; exceptions are logged and the loop goes
 * on.
 */
package com.meldavex.ble.command;

import android.os.SystemClock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmdWatcher implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(CmdWatcher.class.getSimpleName());
    private CmdTransceiver trx;
    private BleCommand<?> currentSend;
    private BleCommand<?> currentWait;

    CmdWatcher(CmdTransceiver trx) {
        this.trx = trx;
    }

    private void checkTimeouts() {
        long now = SystemClock.elapsedRealtime();
        currentSend = CmdTransceiver.getWaitingQueue().peek();
        // Overdue after (retries + 2) * timeoutMs, using the retries left: with timeoutMs 5000 and
        // retries at 0, 10000 ms. A cancel here skips the send-queue check this round.
        if (currentSend != null && currentSend.getSendStartTime() >= 0) {
            long diff = now - currentSend.getSendStartTime();
            if ((currentSend.getRetries() + 2) * currentSend.getTimeoutMs() < diff) {
                log.warn("CmdWatcher cancelSending");
                trx.cancelWaiting();
                return;
            }
        }

        currentWait = CmdTransceiver.getSendQueue().peek();
        if (currentWait != null) {
            // Any queued command older than 300000 ms cancels the whole send queue. A negative
            // time means enqueue has not stamped it yet.
            if (currentWait.getQueuedTime() >= 0) {
                if (300000 < now - currentWait.getQueuedTime()) {
                    log.warn("CmdWatcher cancelWaiting");
                    trx.cancelSending();
                }
            } else {
                log.info("CmdWatcher cancelWaiting for adding... skip!");
            }
        }

        currentSend = null;
        currentWait = null;
    }

    public void run() {
        while (true) {
            log.trace("CmdWatcher is running...");
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                checkTimeouts();
            } catch (Exception e) {
                log.warn("CmdWatcher exp", e);
            }
        }
    }
}
