/*
 * Hands out command sequence numbers from a shared counter. Each call adds 1, and the call after
 * 0xE2 resets the counter to 2, so values cycle from 2 to 0xE2.
 */
package com.meldavex.ble.command;

import java.util.concurrent.atomic.AtomicInteger;

public class SequenceCounter {
    private static final int SEQ_START = 0x01;
    private static final int SEQ_STEP = 0x02;
    private static final int SEQ_WRAP = 0xE2;
    private static AtomicInteger sequence = new AtomicInteger(SEQ_START);

    public static synchronized byte nextSequence() {
        if (!sequence.compareAndSet(SEQ_WRAP, SEQ_STEP)) {
            sequence.incrementAndGet();
        }

        return sequence.byteValue();
    }

    public static byte currentSequence() {
        return sequence.byteValue();
    }
}
