/*
 * Turns one dot-separated reading string into a sequence number and a timestamp, keeping the
 * source text. The constructor throws if there are fewer than four fields, the second is not a
 * number, or the third and fourth joined cannot be parsed as yyMMddHHmmss.
 */
package com.sdk.glucose;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @describe 模型
 */

public class ReadingRecord {
    private String source;
    private Integer number;
    private Date date;

    public ReadingRecord(String s) throws Exception {
        this.source = s;
        String[] comps = s.split("\\.");
        String num = comps[1];
        // Only one leading zero is removed, e.g. "007" becomes "07", which Integer.valueOf still
        // reads as 7.
        if (num.startsWith("0"))
            this.number = Integer.valueOf(num.substring(1));
        else
            this.number = Integer.valueOf(num);
        String dateComp = comps[2] + comps[3];
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        this.date = sdf.parse(dateComp);

    }

    public String getSource() {
        return source;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getNumber() {
        return number;
    }

    public Date getDate() {
        return date;
    }
}
