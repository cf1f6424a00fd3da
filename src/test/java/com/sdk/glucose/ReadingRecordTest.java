/*
 * Parses one record line of the form r.number.yymmdd.hhmmss: r.07.240315.083012 gives number 7 and
 * 2024-03-15 08:30:12, while a line without the date and time fields throws.
 */
package com.sdk.glucose;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class ReadingRecordTest {

    @Test
    public void recordLineGivesNumberAndTime() throws Exception {
        ReadingRecord record = new ReadingRecord("r.07.240315.083012");
        assertEquals(Integer.valueOf(7), record.getNumber());
        assertEquals("2024-03-15 08:30:12", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(record.getDate()));
    }

    @Test(expected = Exception.class)
    public void recordWithoutTimeIsRefused() throws Exception {
        new ReadingRecord("r.07");
    }
}
