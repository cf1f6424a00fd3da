/*
 * Runs the blocking SDK calls, startScan2 and readData2, on one app thread while the test thread
 * plays the meter through MatePlay, which waits until the SDK blocks before answering. Each
 * scenario starts a scan before building MatePlay, because MatePlay needs the scan callback. It
 * submits the download before startDownload, because startDownload waits for readData2. Results
 * come from the futures: records and scanner state on success, the GlucoseException's ErrorCode on
 * failure.
 */
package com.sdk.glucose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The glucose-reader SDK against a played "Glucometer Mate": records and model name; errors the reader reports. */
@RunWith(RobolectricTestRunner.class)
public class GlucoseScannerTest {
    BluetoothAdapter adapter;
    /**
     * A single thread, so a scan and the download after it run in order and never at once.
     */
    ExecutorService app = Executors.newSingleThreadExecutor();
    GlucoseScanner scanner = new GlucoseScanner();
    List<ConnectionState> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        scanner.initialize(context);
    }

    @After
    public void tearDown() {
        // Interrupts any SDK call that a failing test left blocked.
        app.shutdownNow();
    }

    /**
     * Waits up to 10 s for the scan to give a reader, and sets the progress callback before
     * readData2 is submitted so its first state is recorded.
     */
    Future<List> download(Future<GlucoseReader> scan) throws Exception {
        GlucoseReader reader = scan.get(10, TimeUnit.SECONDS);
        reader.setProgressCallback((o, n) -> states.add(n.getState()));
        return app.submit((Callable<List>) reader::readData2);
    }

    /**
     * Returns the ErrorCode the future failed with; success becomes an AssertionError, and a
     * timeout or a cause other than GlucoseException escapes as an exception.
     */
    static ErrorCode failure(Future<?> f) throws Exception {
        try {
            f.get(10, TimeUnit.SECONDS);
            throw new AssertionError("should fail");
        } catch (ExecutionException e) {
            return ((GlucoseException) e.getCause()).getError();
        }
    }

    @Test
    public void readsRecordsAndModelFromMeter() throws Exception {
        Future<GlucoseReader> scan = app.submit(() -> scanner.startScan2());
        MatePlay mate = new MatePlay(adapter, scanner, "Glucometer Mate 01", "GLU Mate V2.1");
        Future<List> read = download(scan);
        mate.startDownload();
        // Fed in this order: a status byte, the meter name line, serial, record count, two
        // records, then a final status byte.
        mate.notify(6);
        mate.notify("DEV_BAYER\r\n");
        mate.notify("sn.AB12");
        mate.notify("rn.2");
        mate.notify("r.0563.240101.083000");
        mate.notify("r.0612.240102.090000");
        mate.notify(4);
        List<ReadingRecord> records = read.get(10, TimeUnit.SECONDS);

        assertEquals(2, records.size());
        // Record numbers come from the field after r., so 0563 becomes 563.
        assertEquals(Integer.valueOf(563), records.get(0).getNumber());
        assertEquals(Integer.valueOf(612), records.get(1).getNumber());
        assertEquals("DEV_BAYER", scanner.getDeviceName());
        // The four-character serial from sn.AB12 comes back padded with zeros to twelve
        // characters.
        assertEquals("AB1200000000", scanner.getReader().getResult());
        assertTrue(states.contains(ConnectionState.READING_FINISHED));
        // The SDK's last write to the control characteristic started with 6.
        assertEquals(6, mate.lastControl()[0]);
    }

    @Test
    public void meterMissingEndsWithItsError() throws Exception {
        Future<GlucoseReader> scan = app.submit(() -> scanner.startScan2());
        MatePlay mate = new MatePlay(adapter, scanner, "Glucometer Mate 01", "GLU Mate V3");
        Future<List> read = download(scan);
        mate.startDownload();
        mate.notify(36);
        // Status byte 36 alone ends the download with this code.
        assertEquals(ErrorCode.GLUMETER_NOT_FOUNT, failure(read));
    }

    @Test
    public void unreadableRecordCountEndsInReadError() throws Exception {
        Future<GlucoseReader> scan = app.submit(() -> scanner.startScan2());
        MatePlay mate = new MatePlay(adapter, scanner, "Glucometer Mate 01", "GLU Mate V2");
        Future<List> read = download(scan);
        mate.startDownload();
        // A record count that is not a number fails the download.
        mate.notify("rn.x2");
        assertEquals(ErrorCode.READ_ERROR, failure(read));
    }

    @Test
    public void oldReaderModelIsRefused() throws Exception {
        Future<GlucoseReader> scan = app.submit(() -> scanner.startScan2());
        new MatePlay(adapter, scanner, "Glucometer Mate 01", "Tang V1");
        // With model name Tang V1 the scan itself fails, before any download.
        assertEquals(ErrorCode.READ_ATTR_EXCEPTION, failure(scan));
    }

    @Test
    public void modelReadWhileAnotherHoldsTheSlotLeavesItHeld() {
        // Marks the slot as taken before the task runs; the task is built with null arguments and
        // run directly on the test thread.
        scanner.counter.set(1);
        new ReadModelNameTask(new GattCallback(new GattConnectTask(scanner, null)), null).run();
        assertEquals(1, scanner.counter.get());
    }

    @Test
    public void secondScanLeavesFirstRunning() throws Exception {
        Future<GlucoseReader> scan = app.submit(() -> scanner.startScan2());
        // Waits up to 3 s (300 × 10 ms) for the first scan to be running, so the second call meets
        // it.
        for (int i = 0; i < 300 && !scanner.scanning; i++) Thread.sleep(10);
        try {
            scanner.startScan2();
            fail("second scan accepted");
        } catch (GlucoseException e) {
            assertEquals(ErrorCode.SCANNING_ALREADY_STARTED, e.getError());
        }
        // The first scan is still live: playing the meter now completes it.
        new MatePlay(adapter, scanner, "Glucometer Mate 01", "GLU Mate V2.1");
        assertNotNull(scan.get(10, TimeUnit.SECONDS));
    }
}
