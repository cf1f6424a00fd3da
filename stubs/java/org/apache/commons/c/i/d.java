// Stand-in for commons-lang time.DateUtils under its obfuscated name: hands on to the served commons-lang 2.6.
package org.apache.commons.c.i;

import java.util.Date;
import org.apache.commons.lang.time.DateUtils;

public final class d {
    private d() {
    }

    public static Date d(Date date, int days) {
        return DateUtils.addDays(date, days);
    }

    public static Date q(Date date, int field) {
        return DateUtils.truncate(date, field);
    }

    public static boolean a(Date a, Date b) {
        return DateUtils.isSameDay(a, b);
    }
}
