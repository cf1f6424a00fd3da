/*
 * Robolectric tests for the voice recording bridge of the online inquiry screen ("onlinePage").
 * There are two recording paths: startRecording and stopRecording keep the file in the recordFile
 * field, while startRecording1 and stopRecording1 use RecordFileHelper's path and a timer. A
 * finished recording is uploaded, and the page learns the stored address through a getRecordFile
 * script load. Two shadows make the recorder's start or stop throw, so the failure paths can be
 * checked. Other tests cover cancelling and tearing the screen down.
 */
package cn.garrotro.sunjk.home;

import static cn.garrotro.sunjk.home.ScreenProbe.bridge;
import static cn.garrotro.sunjk.home.ScreenProbe.lastLoaded;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaRecorder;
import android.os.Environment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.garrotro.sunjk.record.RecordFileHelper;
import cn.garrotro.sunjk.record.TaskManager;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineInquiryTest {

    /** What the microphone gave; Robolectric's MediaRecorder writes nothing, so the test writes it. */
    private static final byte[] VOICE = "ID3 voice of the inquiry".getBytes(StandardCharsets.UTF_8);

    /**
     * Set afresh by open() before every test. page is the bridge object, which is itself an
     * OnlineInquiryActivity.
     */
    private ActivityController<OnlineInquiryActivity> controller;
    private OnlineInquiryActivity screen;
    private OnlineInquiryActivity page;

    /** A microphone another app holds: the recorder does not start. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        /**
         * Replaces MediaRecorder.start for tests configured with this shadow, so that every start
         * fails.
         */
        @Implementation
        protected void start() {
            throw new RuntimeException("start failed.");
        }
    }

    /** A recorder stopped right after it started: it has no sound yet. */
    @Implements(MediaRecorder.class)
    public static class NothingRecordedYet extends ShadowMediaRecorder {
        /**
         * Makes every stop fail, which is how the recorder behaves when stopped before it captured
         * anything.
         */
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed.");
        }
    }

    @Before
    public void open() {
        // Started before the screen is built, so it is already running when a test uploads and
        // downloads.
        StandInServer.start();
        controller = Robolectric.buildActivity(OnlineInquiryActivity.class).setup();
        screen = controller.get();
        page = bridge(screen.pageView, "onlinePage");
    }

    /** Waits for the upload's answer to reach the page; returns the stored file's address. */
    private String uploadedAddress() throws Exception {
        // The upload answer arrives asynchronously, so the loop polls for up to 10 seconds. Each
        // round goes through lastLoaded, which idles the main looper so that posted loads run.
        long end = System.currentTimeMillis() + 10000;
        String loaded;
        // String.valueOf turns a missing load into "null", which avoids a NullPointerException on
        // startsWith before the page has loaded anything.
        while (!(loaded = String.valueOf(lastLoaded(screen.pageView))).startsWith("javascript:getRecordFile(")) {
            assertTrue("no upload answer", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Strips the prefix and the closing parenthesis, then parses the rest as a one-element
        // JSON array to unquote it. For example, getRecordFile("a") leaves "a" with its quotes,
        // and getString(0) returns a.
        String arg = loaded.substring("javascript:getRecordFile(".length(), loaded.length() - 1);
        return new JSONArray("[" + arg + "]").getString(0);
    }

    /**
     * Reads the whole body at the address into memory.
     */
    private static byte[] download(String address) throws Exception {
        try (InputStream in = new URL(address).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Test
    public void aRecordingIsStoppedAndItsFileUploadedToThePage() throws Exception {
        page.startRecording("start");
        // The recorder writes no data in Robolectric. The test therefore writes VOICE into the
        // file the screen chose, between start and stop, so that the upload carries known bytes.
        File recorded = ReflectionHelpers.getField(screen, "recordFile");
        Files.write(recorded.toPath(), VOICE);
        page.stopRecording("stop");
        String address = uploadedAddress();
        assertTrue(address, address.startsWith("https://api.example/sunhealthy-api/upload/files/"));
        // Getting back the same bytes shows that the recorded file was uploaded unchanged.
        assertArrayEquals(VOICE, download(address));
    }

    @Test
    public void aTimedRecordingUploadsTheRecordFileAndDeletesIt() throws Exception {
        // The timed path records to the fixed path from RecordFileHelper instead of a field.
        page.startRecording1("start");
        File recorded = new File(RecordFileHelper.getFilePath());
        Files.write(recorded.toPath(), VOICE);
        page.stopRecording1("stop");
        assertArrayEquals(VOICE, download(uploadedAddress()));
        // After the upload the local file is deleted.
        assertFalse(recorded.exists());
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aRecordingThatCannotStartIsDroppedAndItsStopSendsNothing() {
        // A failed start leaves no recorder behind, and the later stop has nothing to upload.
        page.startRecording("start");
        assertNull(ReflectionHelpers.getField(screen, "recorder"));
        page.stopRecording("stop");
        assertFalse(String.valueOf(lastLoaded(screen.pageView)).startsWith("javascript:getRecordFile"));
    }

    @Test
    @Config(shadows = NothingRecordedYet.class)
    public void aRecordingStoppedBeforeAnySoundIsReleasedAndNotSent() {
        // The first pair stops with "stop" and the second cancels with "cancle". With stop
        // throwing, both leave the recorder released and send no getRecordFile load.
        page.startRecording("start");
        page.stopRecording("stop");
        page.startRecording("start");
        page.stopRecording("cancle");
        assertNull(ReflectionHelpers.getField(screen, "recorder"));
        assertFalse(String.valueOf(lastLoaded(screen.pageView)).startsWith("javascript:getRecordFile"));
    }

    @Test
    public void leavingThePageStopsItsRecordingsAndTheTimer() {
        page.startRecording("start");
        page.startRecording1("start");
        // The timer is captured before the page goes back, because its running flag is read after
        // the screen is destroyed.
        Object timer = ReflectionHelpers.getField(screen, "timerTask");
        page.back("back");
        controller.pause().stop().destroy();
        assertNull(ReflectionHelpers.getField(screen, "recorder"));
        assertFalse(ReflectionHelpers.<Boolean>getField(timer, "running"));
        assertEquals(0, TaskManager.getInstance().getTaskSize());
    }

    @Test
    public void cancellingStopsTheRecorderAndSendsNothing() {
        // Stop and cancel before any start must not throw. Repeating them after a cancel must
        // still send nothing.
        page.stopRecording("cancle");
        page.stopRecording("stop");
        page.startRecording("start");
        page.stopRecording("cancle");
        assertNull(ReflectionHelpers.getField(screen, "recorder"));
        page.stopRecording("cancle");
        page.stopRecording("stop");
        assertFalse(String.valueOf(lastLoaded(screen.pageView)).startsWith("javascript:getRecordFile"));
    }
}
