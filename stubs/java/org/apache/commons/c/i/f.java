// Stand-in for commons-lang3 time.FastDateFormat under its obfuscated name: formats with the served
// commons-lang 2.6 FastDateFormat and parses with SimpleDateFormat (lang 2.6 has no parse).
package org.apache.commons.c.i;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import org.apache.commons.lang.time.FastDateFormat;

public class f {
    private final FastDateFormat format;

    private f(FastDateFormat format) {
        this.format = format;
    }

    public static f b(String pattern) {
        return new f(FastDateFormat.getInstance(pattern));
    }

    public static f a(String pattern, TimeZone zone) {
        return new f(FastDateFormat.getInstance(pattern, zone));
    }

    public String a(long millis) {
        return format.format(millis);
    }

    public String a(Date date) {
        return format.format(date);
    }

    public Date a(String source) throws ParseException {
        SimpleDateFormat p = new SimpleDateFormat(format.getPattern(), format.getLocale());
        p.setTimeZone(format.getTimeZone());
        return p.parse(source);
    }
}
