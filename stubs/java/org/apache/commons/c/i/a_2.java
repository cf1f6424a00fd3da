// Stand-in for commons-lang time.DateFormatUtils under its obfuscated name: hands on to the served commons-lang 2.6.
package org.apache.commons.c.i;

import java.util.Date;
import org.apache.commons.lang.time.DateFormatUtils;

public final class a_2 {
    private a_2() {
    }

    public static String b(Date date, String pattern) {
        return DateFormatUtils.format(date, pattern);
    }
}
