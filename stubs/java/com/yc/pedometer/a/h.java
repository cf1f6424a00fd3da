// Stand-in for the YC pedometer watch SDK (com.yc.pedometer, vendor SDK, not served): one day's sleep record (minutes).
package com.yc.pedometer.a;

public class h {
    private final int deep, light, count, total;
    private final int[] times, colors, points;

    public h(int deep, int light, int count, int total, int[] times, int[] colors, int[] points) {
        this.deep = deep;
        this.light = light;
        this.count = count;
        this.total = total;
        this.times = times;
        this.colors = colors;
        this.points = points;
    }

    public int a() { return deep; }

    public int b() { return light; }

    public int d() { return count; }

    public int g() { return total; }

    public int[] h() { return times; }

    public int[] i() { return colors; }

    public int[] j() { return points; }
}
