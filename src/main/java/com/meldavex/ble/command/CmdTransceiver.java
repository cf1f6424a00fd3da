/*
 * Routes commands between callers and the BLE channel through two queues. run takes each command
 * from a 50-slot send queue into a one-slot waiting queue and starts it, so only one command
 * awaits a reply. Received frames are parsed by the decoder chain and paired in onResponse with
 * that waiting command. Unpaired replies are posted on EventBus as CardHolder. Connection state is
 * re-read on enqueue, on send and on CardKind events.
 */
package com.meldavex.ble.command;

import de.greenrobot.event.EventBus;

import com.s.ble.comm.BleManager2;
import com.s.a.a.d.b.command.ErrorResp;
import com.s.a.a.d.b.command.GenericAckResp;
import com.s.app.card.model.CardHolder;
import com.s.app.card.model.CardKind;
import com.s.a.util.HexUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 命令收发器
 * 从BLE接收返回的消息，写入待发数据方法的回调结果中;或者广播后续通知消息
 * 从队列中提取待发命令,发送到BLE设备
 *
 */
public class CmdTransceiver implements RawDataListener, Runnable {

    /**
     * Enqueue results: RESULT_IDLE means queued, RESULT_READY means the send queue was full, and
     * RESULT_ERROR covers the other rejections. RESULT_IDLE also equals CmdChannel.STATE_OK.
     */
    public static final int RESULT_READY = 1;
    public static final int RESULT_IDLE = 0;
    public static final int RESULT_ERROR = -1;
    private static final Logger log = LoggerFactory.getLogger(CmdTransceiver.class.getSimpleName());
    private static CmdTransceiver instance;
    private static CmdChannel channel;
    private static int queueCapacity = 1;
    /**
     * 待发送命令队列
     */
    private static BlockingQueue<BleCommand<?>> sendQueue = new LinkedBlockingQueue<>(50);
    /**
     * run blocks in put until the in-flight command is removed, which lets onResponse pair a reply
     * using peek().
     */
    private static BlockingQueue<BleCommand<?>> waitingQueue = new LinkedBlockingQueue<>(queueCapacity);
    private volatile int state = RESULT_READY;
    private CmdParser parser;
    /**
     * While set, enqueue rejects commands and run takes no new ones.
     */
    private AtomicBoolean cancelling;
    private Thread worker;

    private CmdTransceiver() {
        this.parser = new CmdDecoder();
        this.cancelling = new AtomicBoolean(false);
        this.worker = new Thread(new CmdWatcher(this));
        worker.start();
    }

    /**
     * On first call, registers the instance with EventBus.getDefault() and as the raw listener of BleManager2.
     */
    public static CmdTransceiver getInstance() {
        if (instance == null) {
            instance = new CmdTransceiver();

            EventBus.getDefault().register(instance);

            channel = BleManager2.getInstance();
            channel.setRawListener(instance);
        }

        return instance;
    }

    /**
     * Any state other than RESULT_IDLE fails all queued and waiting commands with
     * CODE_NOT_CONNECTED.
     */
    private void setState(int state) {
        this.state = state;
        if (state != RESULT_IDLE) {
            flushQueues();
        }
    }

    static BlockingQueue<BleCommand<?>> getSendQueue() {
        return sendQueue;
    }

    private void replyUnpaired(CmdResponse resp) {
        log.warn("Resp cannot pair any req!");
        CardHolder holder = new CardHolder(resp);
        EventBus.getDefault().post(holder);
    }

    static BlockingQueue<BleCommand<?>> getWaitingQueue() {
        return waitingQueue;
    }

    private void flushQueues() {
        cancelling.set(true);
        try {
            notifySendDisconnected();
            notifyWaitingDisconnected();
        } finally {
            cancelling.set(false);
        }
    }

    /**
     * onNotConnected also removes the command; LinkedBlockingQueue iterators are weakly
     * consistent, so this does not throw.
     */
    private void notifyWaitingDisconnected() {
        if (!waitingQueue.isEmpty()) {
            for (BleCommand cmd : waitingQueue) {
                cmd.onNotConnected();
            }
            waitingQueue.clear();
        }
    }

    private void notifySendDisconnected() {
        if (!sendQueue.isEmpty()) {
            BleCommand cmd;
            while ((cmd = sendQueue.poll()) != null) {
                cmd.onNotConnected();
            }
        }
    }

    /**
     * Same drain as the disconnect versions, but it ends commands with CODE_RETRY.
     */
    private void notifyWaitingTimeout() {
        if (!waitingQueue.isEmpty()) {
            for (BleCommand cmd : waitingQueue) {
                cmd.onRetry();
            }
            waitingQueue.clear();
        }
    }

    private void notifySendTimeout() {
        if (!sendQueue.isEmpty()) {
            BleCommand cmd;
            while ((cmd = sendQueue.poll()) != null) {
                cmd.onRetry();
            }
        }
    }

    // refresh connection status
    private int refreshState() {
        int ret = this.channel.getState();
        this.setState(ret);
        return this.state;
    }

    // 当前有连接的情况下，若是ota模式就只接受ota命令，否则命令进入发送队列
    int enqueue(BleCommand<?> cmd) {
        // Checks run in order: cancelling, connection, OTA mode, capacity. Only the connection and
        // full-queue cases set a send code.
        int ret = RESULT_ERROR;

        if (cancelling.get()) {
            log.warn("cancel cmd cannot send!");
        } else if (refreshState() != RESULT_IDLE) {
            log.warn("connect not ok, cannot send!");
            cmd.setSendCode(BleCommand.CODE_NOT_CONNECTED);
        } else if (channel.isOtaMode() && !cmd.isExtended()) {
            log.warn("OTA MODE only accept ota related Cmd!");
        } else if (!sendQueue.offer(cmd)) {
            log.warn("SendQu full cannot send!");
            cmd.setSendCode(BleCommand.CODE_QUEUE_FULL);
            ret = RESULT_READY;
        } else {
            ret = RESULT_IDLE;
        }

        return ret;
    }

    /**
     * The types must match unless the reply is the 0x88 error type. Then the command's seq must
     * equal the reply's cmdClass, except that a GenericAckResp, or a type 0x08 reply with cmdClass
     * 0, adopts the seq. Other replies are posted as unpaired, and the command keeps waiting.
     */
    void onResponse(CmdResponse resp) {
        BleCommand<?> cmd = waitingQueue.peek();

        if (cmd == null) {
            log.error("Resp cannot pair any req, no meldavexCmd sended!");
            CardHolder holder = new CardHolder(resp);
            EventBus.getDefault().post(holder);
            return;
        } else if (cmd.getCmdType() != resp.getCmdType()) {
            switch (resp.getCmdType()) {
                case Protocol.CMD_ERROR_CODE:
                    log.debug("88 error get!");
                    break;
                default:
                    log.warn("not 88 error, get active resp!");
                    replyUnpaired(resp);
                    return;
            }
        }

        if (cmd.getSeq() != resp.getCmdClass()) {
            if (resp instanceof GenericAckResp) {
                // GEN_ACK no id
                resp.setCmdClass(cmd.getSeq());
            } else if (resp.getCmdClass() == 0) {
                switch (resp.getCmdType()) {
                    case 0x08:
                        log.debug("cmd need to pair id!");
                        resp.setCmdClass(cmd.getSeq());
                        break;
                    default:
                        log.warn("id is 0, but cmd not need to pair id!");
                        replyUnpaired(resp);
                        return;
                }
            } else {
                replyUnpaired(resp);
                return;
            }

        }

        // handle response
        try {
            // The timer is cancelled first so no resend races the result. For non-error replies
            // the response is stored before the callback runs, so a woken sync waiter finds it.
            cmd.cancelTimer();
            if (resp instanceof ErrorResp) {
                String msg = ((ErrorResp) resp).getErrorMessage();
                log.error("From acmeband: CMD {} error! error code is {}!", HexUtil.byteToHex(cmd.getCmdType()), msg);
                cmd.setSendCode(BleCommand.CODE_ERROR_RESP);
                cmd.setErrorMsg(msg);
                resp = null;
            } else {
                cmd.setSendCode(BleCommand.CODE_OK);
                cmd.onResponse(resp);
            }

            if (cmd.getCallback() != null) {
                cmd.getCallback().onResult(resp);
            }
        } finally {
            // Frees the single waiting slot for the next command.
            removeWaiting(cmd);
        }
    }

    /**
     * An EventBus connection event re-reads the state, which flushes the queues if the link is
     * down.
     */
    public void onEvent(CardKind msg) {
        log.debug("GET BleEvnent: {}", msg.getClass().getSimpleName());
        refreshState();
    }

    /**
     * Frames the decoder cannot match are logged and dropped.
     */
    @Override
    public void onRawData(byte[] data) {
        log.debug("get cmd from ble");
        CmdResponse resp = parser.parse(data);
        if (resp == null) {
            log.error("cannot convert to any MeldavexCmdResp!!!");
        } else {
            onResponse(resp);
        }
    }

    void removeWaiting(BleCommand<?> cmd) {
        try {
            waitingQueue.remove(cmd);
        } catch (Exception e1) {
            log.error("CmdTransceiver removeSend Exception!", e1);
        }
    }

    public int getQueueCapacity() {
        return queueCapacity;
    }

    /**
     * Also called by run after any exception in its loop.
     */
    public void cancelAllPending() {
        cancelling.set(true);
        try {
            notifySendTimeout();
            notifyWaitingTimeout();
        } finally {
            cancelling.set(false);
        }
    }

    void cancelWaiting() {
        cancelling.set(true);
        try {
            notifyWaitingTimeout();
        } finally {
            cancelling.set(false);
        }
    }

    void cancelSending() {
        cancelling.set(true);
        try {
            notifySendTimeout();
        } finally {
            cancelling.set(false);
        }
    }

    /**
     * The connection is checked after the put, so a failed check flushes this command too.
     * setSender must come before sendNow, which reads the channel state.
     */
    @Override
    public void run() {
        log.info("CmdTransceiver running...");

        BleCommand<?> cmd = null;
        while (true) {
            try {
                if (cancelling.get()) {
                    log.warn("run... cancel cmd cannot sending!");
                    continue;
                }
                // block...
                cmd = sendQueue.take();

                waitingQueue.put(cmd);

                if (refreshState() != RESULT_IDLE) {
                    log.warn("CmdTransceiver STATUS CONNECTED NOT OK..., cancel send!");
                    flushQueues();
                } else {
                    cmd.setSender(channel);
                    cmd.startSending();
                    cmd.sendNow();
                }
            } catch (Exception e1) {
                cancelAllPending();
                log.error("CmdTransceiver run Exception!", e1);
            }
        }
    }
}
