/*
 * Base for one request to a BLE device: it builds the request frame, queues itself on the shared
 * CmdTransceiver, and records the outcome as a send code, a cast response and an optional
 * callback. The transceiver's worker calls setSender, startSending and sendNow in that order.
 * startSending arms a fixed-rate timer that resends with a fresh sequence number until retries run
 * out, then fails with CODE_TIMEOUT. A matching reply reaches onResponse through the transceiver,
 * which cancels the timer. For non-async commands sendSync blocks on a lock condition that
 * startSending and the callback signal, while sendAsync returns at once.
 */
package com.meldavex.ble.command;

import android.os.SystemClock;

import com.s.a.a.d.b.command.GenericAckResp;
import com.s.a.util.HexUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BleCommand<T extends CmdResponse> {
    public static final int CODE_OK = 0;
    public static final int CODE_NOT_SENT = -1000;
    public static final int CODE_ERROR_RESP = -1001;
    public static final int CODE_QUEUE_FULL = -1002;
    public static final int CODE_TIMEOUT = -1003;
    public static final int CODE_NOT_CONNECTED = -1004;
    public static final int CODE_EXCEPTION = -1005;
    public static final int CODE_RETRY = -2000;

    private static final int FLAG_ONE = 1;

    protected static final byte defaultType = 0;
    private static final Logger log = LoggerFactory.getLogger(BleCommand.class.getSimpleName());
    protected byte direction;
    protected byte[] payload;
    private T response;
    private CmdCallback callback;
    private Timer timer;
    private final Lock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();

    private PayloadHandler payloadHandler;

    private String errorMsg;

    /**
     * Starts at CODE_NOT_SENT and stays there when enqueue is rejected while cancelling or in OTA
     * mode.
     */
    private int sendCode = -1000;

    /**
     * When true, a successful channel send counts as completion, and sendSync returns without
     * blocking.
     */
    protected boolean async;
    /**
     * Resends left, decremented by the timer on each tick, so later readers such as CmdWatcher see
     * the remaining count.
     */
    protected int retries = 2;
    protected int timeoutMs = 5000;
    protected int totalTimeoutMs = 60000;

    protected byte subType = 0;
    /**
     * Taken from the shared counter. It is replaced on every resend, so replies to an earlier
     * attempt no longer match getSeq().
     */
    protected byte seq = nextSeq();
    /**
     * Runs during field initialisation, before subclass fields are set, so getCmdType() must not
     * depend on subclass state.
     */
    protected byte cmdType = getCmdType();
    private CmdTransceiver trx = CmdTransceiver.getInstance();
    private CmdChannel sender;
    private volatile boolean sent = false;
    /**
     * A negative time means not yet sent or not yet queued; CmdWatcher ignores such values.
     */
    private long sendStartTime = -1000;
    private long queuedTime = -1000;
    private boolean respReceived = false;

    /**
     * Runs before subclass field initialisers, so overrides of getDefaultDirection and
     * createHandler see unset subclass fields. A handler from createHandler takes precedence over
     * the command itself.
     */
    protected BleCommand() {
        subType = getDefaultDirection();
        payloadHandler = createHandler();
        // a command may handle its own response payload
        if (payloadHandler == null && this instanceof PayloadHandler) {
            payloadHandler = (PayloadHandler) this;
        }
    }

    public byte getSeq() {
        return seq;
    }

    public void setSeq(byte seq) {
        this.seq = seq;
    }

    public abstract byte getCmdType();

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public abstract byte[] getPayload();

    public byte getDirection() {
        return direction;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(int timeoutMs) {
        if (timeoutMs <= 3000) {
            throw new IllegalArgumentException("timeout must more than 3000ms!");
        }
        this.timeoutMs = timeoutMs;
    }

    private void checkTimeoutValid() {
        if (timeoutMs <= 3000) {
            throw new IllegalArgumentException("timeout must more than 3000ms!");
        }
    }

    public T getResponse() {
        return response;
    }

    protected abstract Class<T> getResponseClass();

    /**
     * Setting sent and signalling lets a blocked sendSync leave its first wait. The timer is
     * created only once per command.
     */
    void startSending() {
        checkTimeoutValid();
        sent = true;
        sendStartTime = SystemClock.elapsedRealtime();

        // wake sync waiters
        notifyWaiters();
        // start timer
        if (timer == null) {
            timer = new Timer();
            // Fires every timeoutMs. With retries 2 and timeoutMs 5000 it resends with new
            // sequence numbers at 5 s and 10 s, then at 15 s sets CODE_TIMEOUT, passes null to the
            // callback, stops and leaves the waiting queue.
            timer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    if (retries > 0) {
                        try {
                            // retry
                            retries--;
                            log.info("Resend: {}", self().getClass().getSimpleName());
                            seq = nextSeq();
                            sendNow();
                        } catch (Exception e) {
                            log.error("startToSend timer exp!", e);
                        }
                    } else {
                        // time out
                        try {
                            log.info("Time out: {}", self().getClass().getSimpleName());
                            setSendCode(CODE_TIMEOUT);
                            releaseCallback();
                            cancelTimer();

                        } finally {
                            removeFromTransceiver(self());
                        }
                    }
                }
            }, timeoutMs, timeoutMs);
        }
    }

    /**
     * A channel not in STATE_OK ends the command with CODE_RETRY. The send result matters only for
     * async commands; others rely on the reply or the timer.
     */
    void sendNow() {
        if (sender.getState() != CmdChannel.STATE_OK) {
            onRetry();
            return;
        }

        // The GenericAckResp goes through CmdTransceiver.onResponse, which pairs it with this
        // command at the head of the waiting queue and fires the callback.
        if (async) {
            if (sender.send(this)) {
                sendCode = 0;
                trx.onResponse(new GenericAckResp());
            }
        } else {
            // async response, use callback to notify result
            sender.send(this);
        }
    }

    void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    void onRetry() {
        finishWithCode(CODE_RETRY);
    }

    void onNotConnected() {
        finishWithCode(CODE_NOT_CONNECTED);
    }

    public int getTotalTimeoutMs() {
        return totalTimeoutMs;
    }

    /**
     * The frame is cmdType, seq, subType and a zero byte, then the length and the payload. A null
     * payload is sent as empty, giving five bytes ending in length 0. Example: a 10-byte payload
     * gives 4 header bytes, length 10 and the payload, 15 bytes. Payloads of 249 to 268 bytes put
     * 0xFF in the length position, followed by HexUtil's length bytes reversed.
     */
    public byte[] toFrame() {
        payload = getPayload();
        byte[] frame;

        byte[] head = ArrayUtils.addAll(new byte[]{cmdType}, new byte[]{seq, subType, 0});
        if (payload == null) {
            payload = new byte[]{};
        }

        if (payload.length == 0) {
            frame = ArrayUtils.add(head, (byte) payload.length);
        } else if (payload.length < Protocol.MAX_SHORT_DATA) {
            frame = ArrayUtils.addAll(ArrayUtils.add(head, (byte) payload.length), payload);
        } else if (payload.length > Protocol.MAX_EXT_DATA) {
            throw new IllegalArgumentException("data length must less than 268!");
        } else {
            // extended length: marker byte, then the reversed length bytes
            head = ArrayUtils.add(head, Protocol.EXT_LEN_MARKER);
            byte[] extLen = HexUtil.intToBytes(payload.length);
            ArrayUtils.reverse(extLen);
            frame = ArrayUtils.addAll(ArrayUtils.addAll(head, extLen), payload);
        }

        return frame;
    }

    /**
     * The first wait, at most totalTimeoutMs + (retries + 1) * timeoutMs (75000 ms with defaults),
     * usually ends early when startSending signals. The method returns null on timeout, error
     * reply, rejected enqueue, wrong response class or exception; getSendCode tells these apart.
     */
    public T sendSync() {

        // sync waiter
        try {
            // Replaces any earlier callback. It also fires on timeout and failure through
            // releaseCallback, so respReceived means finished, not successful.
            if (!async) {
                callback = new CmdCallback() {
                    @Override
                    public void onResult(CmdResponse resp) {
                        respReceived = true;
                        notifyWaiters();
                    }
                };
            }

            int ret = enqueue();

            // async: onResponse will be called
            if (async) {
                if (ret != CmdTransceiver.RESULT_IDLE) {
                    log.error("sendSync add to send queue fail, res:{}", ret);
                    abortSend();
                }
            } else {
                if (ret == CmdTransceiver.RESULT_IDLE) {
                    awaitResponse(totalTimeoutMs + (retries + 1) * timeoutMs);
                    // Not sent means startSending never ran, which is reported as CODE_QUEUE_FULL.
                    // Otherwise a second wait of (retries + 2) * timeoutMs uses the retries left
                    // at that moment.
                    if (respReceived) {
                        /* finished */
                    } else if (!this.sent) {
                        log.warn("sendSync not send to dev!");
                        onQueueFull();
                    } else {
                        // retrying
                        awaitResponse((retries + 2) * timeoutMs);
                    }
                } else {
                    log.error("sendSync add to send queue fail, res:{}", ret);
                    abortSend();
                }
            }
        } catch (Exception e) {
            log.error("sendSync cmd error!", e);
            setSendCode(BleCommand.CODE_EXCEPTION);
            return null;
        }

        return response;
    }

    private void notifyWaiters() {
        lock.lock();
        try {
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * queuedTime is stamped only on success. A transceiver exception yields -1, equal to
     * RESULT_ERROR.
     */
    private int enqueue() {
        int ret = -1;

        try {
            // add to send queue
            ret = trx.enqueue(this);

            if (ret == CmdTransceiver.RESULT_IDLE) {
                queuedTime = SystemClock.elapsedRealtime();
            }
        } catch (Exception e) {
            log.warn("cmd add to send queue exp!", e);
        }

        return ret;
    }

    private void onQueueFull() {
        setSendCode(BleCommand.CODE_QUEUE_FULL);
        releaseCallback();
    }

    /**
     * Clears the stored response, so the callback always gets null here, then drops the callback.
     */
    private void releaseCallback() {
        onResponse(null);
        if (callback != null) {
            callback.onResult(response);
            callback = null;
        }
    }

    private void abortSend() {

        releaseCallback();
    }


    private void finishWithCode(int code) {
        try {
            cancelTimer();
            setSendCode(code);
            releaseCallback();
        } finally {
            removeFromTransceiver(this);
        }
    }

    private void removeFromTransceiver(BleCommand<?> cmd) {
        if (trx != null) {
            trx.removeWaiting(cmd);
        }
    }

    public byte getSubType() {
        return subType;
    }

    public byte getDefaultDirection() {
        return 0;
    }

    public byte getReqDir() {
        return 0;
    }

    public CmdCallback getCallback() {
        return callback;
    }

    public int getSendCode() {
        return sendCode;
    }

    public void setSendCode(int sendCode) {
        this.sendCode = sendCode;
    }

    private byte nextSeq() {
        return SequenceCounter.nextSequence();
    }

    void setTransceiver(CmdTransceiver trx) {
        this.trx = trx;
    }

    void setSender(CmdChannel sender) {
        this.sender = sender;
    }

    /**
     * On rejection the callback is called at once with null.
     */
    public void sendAsync(CmdCallback callback) {
        this.callback = callback;
        int ret = enqueue();
        if (ret == CmdTransceiver.RESULT_IDLE) {
            log.debug("sendAnsync ADD COMMAND SUCC!");
        } else {
            log.warn("sendAnsync ADD COMMAND fail! code:{}", ret);
            abortSend();
        }
    }

    long getSendStartTime() {
        return sendStartTime;
    }

    void setSendStartTime(long sendStartTime) {
        this.sendStartTime = sendStartTime;
    }

    long getQueuedTime() {
        return queuedTime;
    }

    public void setTotalTimeoutMs(int totalTimeoutMs) {
        this.totalTimeoutMs = totalTimeoutMs;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    void setQueuedTime(long queuedTime) {
        this.queuedTime = queuedTime;
    }

    private BleCommand<T> self() {
        return this;
    }

    public PayloadHandler getPayloadHandler() {
        return this.payloadHandler;
    }

    protected PayloadHandler createHandler() {
        return null;
    }

    public int getFlags() {
        return 0;
    }

    /**
     * Bit 0 of getFlags. The default flags of 0 make a command non-extended, and CmdTransceiver
     * rejects such commands in OTA mode.
     */
    public boolean isExtended() {
        return (FLAG_ONE & this.getFlags()) != 0;
    }

    /**
     * A null or wrong-class response clears the stored one and skips the handler.
     */
    void onResponse(CmdResponse resp) {
        response = castResponse(resp);

        if (payloadHandler != null && response != null) {
            payloadHandler.onPayload(response.getPayload());
        }
    }

    private T castResponse(CmdResponse resp) {
        T response;

        // error resp?
        if (resp == null) {
            response = null;
            // cast
        } else if (resp.getClass() == getResponseClass()) {
            // Only the exact class from getResponseClass matches; a subclass instance becomes
            // null.
            response = (T) resp;
            // not same class
        } else {
            log.error("Resp class[{}] no expect[{}]!", resp.getClass().getName(), getResponseClass().getName());
            response = null;
        }
        return response;
    }

    /**
     * An interrupt is logged and ends the wait early.
     */
    private void awaitResponse(long timeout) {
        lock.lock();
        try {
            if (!respReceived) {
                condition.await(timeout, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            log.error("sendSync InterruptedException", e);
        } finally {
            lock.unlock();
        }

    }
}
