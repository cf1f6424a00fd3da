// Stand-in for the Landi B3 band SDK (com.landicorp, vendor SDK, not served): one day's sleep record as the band keeps it.
package com.landicorp.android.landibandb3sdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one day's sleep items, each a start and end time cast to byte plus a status, kept in the
 * order add appends them.
 */
public class LDSleepRecord {
    public enum LDSleepStatus {
        SLEEP_STATUS_START, SLEEP_STATUS_LIGHT, SLEEP_STATUS_DEEP, SLEEP_STATUS_END, SLEEP_STATUS_TAKE_OFF, SLEEP_STATUS_AWAKE
    }

    public static class LDSleepRecordItem {
        private final byte startHour, startMinute, endHour, endMinute;
        private final LDSleepStatus status;

        public LDSleepRecordItem(int startHour, int startMinute, int endHour, int endMinute, LDSleepStatus status) {
            this.startHour = (byte) startHour;
            this.startMinute = (byte) startMinute;
            this.endHour = (byte) endHour;
            this.endMinute = (byte) endMinute;
            this.status = status;
        }

        public byte getStartHour() { return startHour; }

        public byte getStartMinute() { return startMinute; }

        public byte getEndHour() { return endHour; }

        public byte getEndMinute() { return endMinute; }

        public LDSleepStatus getSleepStatus() { return status; }
    }

    private final int month, dayOfMonth;
    private final List<LDSleepRecordItem> items = new ArrayList<LDSleepRecordItem>();

    public LDSleepRecord(int month, int dayOfMonth) {
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    public LDSleepRecord add(LDSleepRecordItem item) {
        items.add(item);
        return this;
    }

    public List<LDSleepRecordItem> getSleepRecordItems() { return items; }

    public int getMonth() { return month; }

    public int getDayOfMonth() { return dayOfMonth; }
}
