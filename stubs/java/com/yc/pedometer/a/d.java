// Stand-in for the YC pedometer watch SDK (com.yc.pedometer, vendor SDK, not served): one day's heart-rate record.
package com.yc.pedometer.a;

public class d {
    private final int time, rate, low, avg, high, current;

    public d(int time, int rate, int low, int avg, int high, int current) {
        this.time = time;
        this.rate = rate;
        this.low = low;
        this.avg = avg;
        this.high = high;
        this.current = current;
    }

    public int a() { return time; }

    public int b() { return rate; }

    public int c() { return low; }

    public int d() { return avg; }

    public int e() { return high; }

    public int f() { return current; }
}
