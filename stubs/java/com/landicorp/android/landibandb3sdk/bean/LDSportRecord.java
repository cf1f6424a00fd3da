// Stand-in for the Landi B3 band SDK (com.landicorp, vendor SDK, not served): one day's sport record: walk and run steps per time slot.
package com.landicorp.android.landibandb3sdk.bean;

import java.util.ArrayList;
import java.util.List;

public class LDSportRecord {
    public static class LDSportRecordItem {
        public final int walkSteps, runSteps;

        public LDSportRecordItem(int walkSteps, int runSteps) {
            this.walkSteps = walkSteps;
            this.runSteps = runSteps;
        }
    }

    private final int year, month, dayOfMonth;
    private final List<LDSportRecordItem> items = new ArrayList<LDSportRecordItem>();

    public LDSportRecord(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    public LDSportRecord add(int walkSteps, int runSteps) {
        items.add(new LDSportRecordItem(walkSteps, runSteps));
        return this;
    }

    public List<LDSportRecordItem> getSportRecordItems() { return items; }

    public int getYear() { return year; }

    public int getMonth() { return month; }

    public int getDayOfMonth() { return dayOfMonth; }
}
