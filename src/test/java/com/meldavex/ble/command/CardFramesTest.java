/*
 * Builds band command frames and checks their header and payload bytes, parses hand-written hex
 * reply frames with CmdDecoder, and exercises the XOR cipher and the OTA frames. Frames share a
 * five-byte header: type, sequence number, two more bytes (the fourth is 01 on replies) and a
 * one-byte length. body() checks that header and strips it off.
 */
package com.meldavex.ble.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.s.a.a.d.b.b.ota.OtaDataResponse;
import com.s.a.a.d.b.b.ota.OtaFlagCommand;
import com.s.a.a.d.b.b.ota.OtaUpdateCommand;
import com.s.a.a.d.b.cipher.KeyedAltDecoder;
import com.s.a.a.d.b.cipher.KeyedDecoder;
import com.s.a.a.d.b.command.DeviceNameReq;
import com.s.a.a.d.b.command.DeviceNameResp;
import com.s.a.a.d.b.command.PedometerReq;
import com.s.a.a.d.b.command.SleepDataResp;
import com.s.a.a.d.b.command.SmsRemindCmd;
import com.s.a.a.d.b.command.SmsRemindResp;
import com.s.a.a.d.b.command.StepDataResp;
import com.s.a.a.d.b.command.SyncTimeCmd;
import com.s.a.a.d.b.command.SyncTimeResp;
import com.s.a.a.d.b.command.VersionReq;
import com.s.a.a.d.b.command.VersionResp;
import com.s.a.util.ContextHolder;
import com.s.a.util.HexUtil;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Band command frames written and reply frames read, ciphered and plain, and the length rules. */
@RunWith(RobolectricTestRunner.class)
public class CardFramesTest {

    private final CmdDecoder decoder = new CmdDecoder();

    @Before
    public void setUp() {
        ContextHolder.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    private static byte[] hex(String s) {
        return HexUtil.hexToBytes(s);
    }

    /**
     * Checks the header: byte 0 is the command type, byte 1 is the sequence number, and byte 4,
     * read unsigned, is the payload length. It then returns the payload after those five bytes.
     */
    private static byte[] body(BleCommand<?> cmd) {
        byte[] f = cmd.toFrame();
        assertEquals(cmd.getCmdType(), f[0]);
        assertEquals(cmd.getSeq(), f[1]);
        assertEquals(f.length - 5, f[4] & 0xFF);
        return Arrays.copyOfRange(f, 5, f.length);
    }

    @Test
    public void commandFrames() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is switched only while SyncTimeCmd is built, so the frame carries the
        // +5:30 offset of Asia/Kolkata; the original zone is restored at once.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        byte[] t = body(new SyncTimeCmd());
        TimeZone.setDefault(zone);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The year is written as decimal digits in hex nibbles, two digits per byte, so its two
        // bytes read in hex give the year; digits 2, 0, 3, 0 would be bytes 0x20 0x30.
        assertEquals(Integer.toString(year), HexUtil.toHex(Arrays.copyOfRange(t, 0, 2)));
        // The bytes 0x05 and 0x1E (30) here are the hours and minutes of the +5:30 offset set
        // above.
        assertEquals("01051E00", HexUtil.toHex(Arrays.copyOfRange(t, 8, 12)));

        assertArrayEquals(new byte[] {7}, body(new PedometerReq(7, PedometerReq.PEDO_TYPE_1)));
        // With type 2, index 2 is sent as 0xE2, while with type 1 the index goes out unchanged.
        assertArrayEquals(new byte[] {(byte) 0xE2}, body(new PedometerReq(2, PedometerReq.PEDO_TYPE_2)));
        assertArrayEquals(hex("010101") , Arrays.copyOf(body(new SmsRemindCmd("Hi")), 3));
        assertEquals("Hi", new String(Arrays.copyOfRange(body(new SmsRemindCmd("Hi")), 3, 5)));
        assertArrayEquals("Band".getBytes(), body(new DeviceNameReq("Band")));
        // A version request has an empty payload, so its length byte is 0.
        assertEquals(0, body(new VersionReq()).length);
    }

    @Test
    public void longPayloadUsesExtendedLength() {
        // A 260-character name does not fit the one-byte length.
        byte[] f = new DeviceNameReq(new String(new char[260]).replace('\0', 'a')).toFrame();
        assertEquals((byte) 0xFF, f[4]);
        // 0xFF in byte 4 marks the extended form, with the length following little-endian in bytes
        // 5 and 6. For example, 260 = 0x0104 is stored as 04 01, so the frame is 7 + 260 = 267
        // bytes.
        assertEquals(260, (f[5] & 0xFF) | (f[6] & 0xFF) << 8);
        assertEquals(267, f.length);
    }

    @Test
    public void replyFrames() {
        // The length 0x0E = 14 holds two 7-byte step records. Each record is an index, a two-byte
        // little-endian calorie count and a four-byte little-endian step count; for example, 01
        // 1000 E8030000 is record 1 with 16 calories and 1000 steps.
        StepDataResp steps = (StepDataResp) decoder.parse(hex("030500010E" + "011000E8030000" + "02200010270000"));
        assertEquals(2, steps.getSteps().size());
        assertEquals(1000, steps.getSteps().get(0).getSteps());
        assertEquals(16, steps.getSteps().get(0).getCalories());
        assertEquals(10000, steps.getSteps().get(1).getSteps());

        // The 10-byte payload is a four-byte start minute (0x10 = 16), a two-byte count of 4, and
        // then those 4 detail bytes.
        SleepDataResp sleep = (SleepDataResp) decoder.parse(hex("170600010A" + "10000000" + "0400" + "00010203"));
        assertEquals(16, sleep.getStartMinute());
        assertArrayEquals(hex("00010203"), sleep.getSleepDetail());

        // The leading v is dropped and the text stops at the zero byte, which gives 1.72a.
        VersionResp ver = (VersionResp) decoder.parse(hex("1A0700010A" + HexUtil.toHex("v1.72a".getBytes()) + "00AA"));
        assertEquals("1.72a", ver.getVersion());
        // Replies with a zero length still map to the reply class of their type.
        assertTrue(decoder.parse(hex("0608000100")) instanceof SyncTimeResp);
        assertTrue(decoder.parse(hex("0109000100")) instanceof SmsRemindResp);
        assertTrue(decoder.parse(hex("1B0A000100")) instanceof DeviceNameResp);
    }

    @Test
    public void badFramesRejected() {
        // a reply whose direction byte is not 01, and a type no reply class knows
        assertNull(decoder.parse(hex("1A0700000100")));
        assertNull(decoder.parse(hex("EE0700010100")));
        // extended length that does not match the payload
        assertNull(decoder.parse(hex("1B070001FF0500AABB")));
        // extended length of zero on a 1E reply: no payload to read its type from
        assertNull(decoder.parse(hex("1E070001FF0000")));
        // a step record that is not 7 bytes long, or out of sequence
        assertTrue(((StepDataResp) decoder.parse(hex("030500010A011000E80300000210"))).isInvalid());
        // The single record is numbered 03 instead of 01.
        assertTrue(((StepDataResp) decoder.parse(hex("0305000107031000E8030000"))).isInvalid());
        // sleep detail whose length disagrees with the minutes it covers
        assertNull(((SleepDataResp) decoder.parse(hex("170600010A" + "10000000" + "0900" + "00010203"))).getSleepDetail());
    }

    @Test
    public void xorCipherWithSessionKey() {
        byte[] key = hex("0102030405060708");
        byte[] plain = hex("1B0700010A" + "41424344454647484950");
        // Header bytes pass through untouched, and each payload byte is XORed with the key byte at
        // its payload index modulo 8. Byte 5 is payload 0 and uses key[0] = 01; byte 13 is payload
        // 8, which wraps back to key[0].
        byte[] sent = new KeyedDecoder(key).decode(plain);
        assertArrayEquals(Arrays.copyOf(plain, 5), Arrays.copyOf(sent, 5));
        assertEquals((byte) (0x41 ^ 1), sent[5]);
        assertEquals((byte) (0x49 ^ 1), sent[13]);
        // decodeAlt undoes the cipher and gives back the plain frame.
        assertArrayEquals(plain, new KeyedAltDecoder(key).decodeAlt(sent));
        // frames of the handshake, SN, version, confirm, OTA and link-speed types go plain
        for (String type : new String[] {"16", "0A", "19", "1A", "77", "57"}) {
            // A two-byte payload sits behind a header of each listed type, and decode returns the
            // frame unchanged.
            byte[] f = hex(type + "0700010241 42".replace(" ", ""));
            assertArrayEquals(f, new KeyedDecoder(key).decode(f));
        }
    }

    @Test
    public void otaFrames() {
        byte[] flag = body(new OtaFlagCommand(hex("01000000"), hex("0200"), hex("03")));
        assertEquals(2, flag[0]);
        // The two flags, both true, encode together as 3.
        assertArrayEquals(OtaFlagCommand.encodeFlags(true, true), new byte[] {3});
        byte[] data = body(new OtaUpdateCommand(hex("00000010"), hex("0004"), hex("CAFEBABE")));
        // The payload is opcode 3, then each field with its byte order reversed (address 00000010
        // as 10000000, length 0004 as 0400), while the data bytes go out as given.
        assertArrayEquals(hex("03" + "10000000" + "0400" + "CAFEBABE"), data);
        // The 5-byte payload is 03 followed by four bytes, which getOtaData returns reversed:
        // 00100000 becomes 00001000.
        OtaDataResponse r = (OtaDataResponse) decoder.parse(hex("770900010503" + "00100000"));
        assertArrayEquals(hex("00001000"), r.getOtaData());
    }
}
