/*
 * Builds a command type 6 payload from the current local clock. It holds the year bytes from
 * intToBcdBytes, one byte each for month, day, hour, minute and second, then five bytes: weekday,
 * offset sign, offset hours, offset minutes and a trailing zero. getPayload rebuilds it on each
 * call, so every send carries the time of that call. SyncTimeResp ignores the reply.
 */
package com.s.a.a.d.b.command;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.meldavex.ble.command.BleCommand;
import com.s.a.util.HexUtil;
import com.s.a.util.TimeUtils;

public class SyncTimeCmd extends BleCommand<SyncTimeResp> {

    private static final Logger LOG = LoggerFactory.getLogger(SyncTimeCmd.class.getSimpleName());

    private byte[] buildPayload() {
        boolean summerTime = false;
        TimeZone localZone = TimeZone.getDefault();
        Locale.getDefault().getDisplayLanguage();
        // 如果是夏令时，时区需要增加1
        summerTime = localZone.inDaylightTime(new Date());

        Calendar ca = Calendar.getInstance();
        // ZONE_OFFSET excludes daylight saving, so the hour is raised by one when the default zone
        // is in daylight time. For example, -03:30 gives hour -3 and minute -30, because integer
        // division truncates.
        int zoneOffset = ca.get(Calendar.ZONE_OFFSET);
        int hour = zoneOffset / 3600 / 1000;
        int minute = (zoneOffset - hour * 60 * 60 * 1000) / 60 / 1000;

        if (summerTime) {
            // 夏令时
            LOG.debug("时区是夏令时");
            hour += 1;
        }

        String hexHour, hexMinute;
        // After this step the sign lives only in plus, "1" for a non-negative hour and "0" for a
        // negative one. Hour and minute are kept as magnitudes.
        if (minute < 0) {
            minute = -minute;
        }
        String plus = "1";
        if (hour < 0) {
            hour = -hour;
            plus = "0";
        }

        // Hour and minute are written in hex, not decimal, and padded to two digits. For example,
        // minute 30 becomes "1e" and hour 10 becomes "0a".
        hexHour = Integer.toHexString(hour);
        hexMinute = Integer.toHexString(minute);

        if (hexHour.length() < 2) {
            hexHour = "0" + hexHour;
        }
        if (hexMinute.length() < 2) {
            hexMinute = "0" + hexMinute;
        }

        Date now = new Date();
        String time = TimeUtils.formatDate(now, "yyyyMMddHHmmss");
        Calendar cal = new GregorianCalendar();
        cal.setTime(now);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting 1 and mapping 0 to 7 gives
        // Monday=1 through Sunday=7.
        int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (week == 0) {
            week = 7;
        }
        // The date fields come from the same instant as the weekday. Only the year goes through
        // intToBcdBytes, and the others each become a single byte from intToByte.
        int year = Integer.parseInt(time.substring(0, 4));
        int month = Integer.parseInt(time.substring(4, 6));
        int day = Integer.parseInt(time.substring(6, 8));
        int hour_ = Integer.parseInt(time.substring(8, 10));
        int minute_ = Integer.parseInt(time.substring(10, 12));
        int second = Integer.parseInt(time.substring(12, 14));

        byte[] yearBytes = HexUtil.intToBcdBytes(year);
        byte monthByte = HexUtil.intToByte(month);
        byte dayByte = HexUtil.intToByte(day);
        byte hourByte = HexUtil.intToByte(hour_);
        byte minuteByte = HexUtil.intToByte(minute_);
        byte secondByte = HexUtil.intToByte(second);

        byte[] t = HexUtil.hexStringToBytes("0" + week + "0" + plus + hexHour + hexMinute + "00");

        return ArrayUtils.addAll(ArrayUtils.addAll(yearBytes, new byte[]{monthByte, dayByte, hourByte, minuteByte, secondByte}), t);
    }

    @Override
    public byte getCmdType() {
        return 6;
    }

    @Override
    public byte[] getPayload() {
        return buildPayload();
    }

    @Override
    protected Class<SyncTimeResp> getResponseClass() {
        return SyncTimeResp.class;
    }

}
