// Stand-in for the YC pedometer watch SDK (com.yc.pedometer, vendor SDK, not served): calendar helper.
package com.yc.pedometer.c;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class a_2 {
    /** The day dayOffset days from today as yyyyMMdd. */
    public static String a(int dayOffset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, dayOffset);
        return new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
    }
}
