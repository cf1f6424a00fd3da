/*
 * Drives MtBuf with hand-built byte frames and checks two outputs: the reply bytes it writes to a
 * stream and the JSON strings it passes to the data callback. feed() clears the stream before
 * every write, so each assertion sees only the reply to that one frame.
 */
package cn.jalvovio.core.lib.bluetooth.device.kangtaiSPO2H;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.device.protocol.CommandSet;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contec SpO2 packet handling: each device packet is answered with the next command; the last SpO2 record is handed on. */
@RunWith(RobolectricTestRunner.class)
public class MtBufTest {
    final MtBuf buf = new MtBuf();
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final List<String> data = new ArrayList<>();

    /**
     * Bytes are given as ints so that values above 127 can be written; the cast keeps the low
     * eight bits, so 130 becomes -126. After the write, MtBuf gets 600 ms before the test reads
     * out.
     */
    void feed(int... values) throws Exception {
        byte[] frame = new byte[values.length];
        for (int i = 0; i < values.length; i++) frame[i] = (byte) values[i];
        out.reset();
        buf.write(frame, frame.length, out);
        Thread.sleep(600);
    }

    @Test
    public void spo2RecordsAreAnsweredAndHandedOn() throws Exception {
        buf.setmDataCallBack(data::add);
        // This frame is led by 6 and holds two eight-byte records. The assertions below show that
        // the seventh and eighth bytes of the last record, 98 and 72, become spO2 and heartRate.
        feed(6, 24, 3, 7, 8, 30, 0, 97, 70, 24, 3, 7, 8, 35, 0, 98, 72);
        assertArrayEquals(CommandSet.EVENT_READY(), out.toByteArray());
        feed(5);
        assertArrayEquals(CommandSet.EVENT_FINGER_TEMP(), out.toByteArray());
        JSONObject last = new JSONObject(data.get(0));
        assertEquals(98, last.getInt("spO2"));
        assertEquals(72, last.getInt("heartRate"));
        assertEquals(9, last.getInt("deviceType"));
    }

    @Test
    public void cutFrameIsNotAnswered() throws Exception {
        feed(6, 24, 3, 7, 8, 30);
        assertEquals(0, out.size());
    }

    @Test
    public void pulseAbove127IsHandedOnUnsigned() throws Exception {
        buf.setmDataCallBack(data::add);
        // The pulse byte 130 goes in as -126 and comes out as 130, so it is read unsigned.
        feed(6, 24, 3, 7, 8, 30, 0, 97, 130);
        feed(5);
        assertEquals(130, new JSONObject(data.get(0)).getInt("heartRate"));
    }
}
