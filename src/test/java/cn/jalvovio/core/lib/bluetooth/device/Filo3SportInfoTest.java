/*
 * Connects a type 104 band, serves one service with a write and a notify characteristic, then
 * polls until the SDK has written to the write characteristic and compares the frame byte for
 * byte.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Filo 3 band (type 104): 4 s after services are found the SDK writes the bind command with the MAC checksum. */
@RunWith(RobolectricTestRunner.class)
public class Filo3SportInfoTest {
    static final String MAC = "11:22:33:44:55:66";
    static final String SVC = "C3E6FEA0-E966-1000-8000-BE99C223Df6A";
    static final String WRI = "C3E6FEA1-E966-1000-8000-BE99C223Df6A";
    static final String NOTI = "C3E6FEA2-E966-1000-8000-BE99C223Df6A";

    @Test
    public void bindCommandIsWritten() throws Exception {
        DevicePlay play = new DevicePlay();
        assertEquals(1, play.connect(104, MAC));
        BluetoothGatt gatt = play.gatt(MAC, DevicePlay.service(SVC, WRI, NOTI));
        byte[] written = null;
        // Polls for up to 500 × 20 ms of wall time, idling the looper each pass, until the write
        // characteristic holds a value.
        for (int i = 0; i < 500 && written == null; i++) {
            Thread.sleep(20);
            DevicePlay.idle();
            written = gatt.getService(UUID.fromString(SVC)).getCharacteristic(UUID.fromString(WRI)).getValue();
        }
        // Bytes 10 to 14 of the expected frame are the first five bytes of MAC; the two trailing
        // bytes are the checksum the test fixes.
        assertArrayEquals(new byte[]{(byte) 0xA9, 0x32, 0x00, 0x0C, 0x01, 0x02, 0x03, 0x00, 0x00, 0x00,
                0x11, 0x22, 0x33, 0x44, 0x55, (byte) 0xAD, (byte) 0x99}, written);
        // The value also went out through the GATT as its most recent write, rather than only
        // being set on the characteristic.
        assertArrayEquals(written, shadowOf(gatt).getLatestWrittenBytes());
    }
}
