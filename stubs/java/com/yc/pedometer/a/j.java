// Stand-in for the YC pedometer watch SDK (com.yc.pedometer, vendor SDK, not served): one day's step totals.
package com.yc.pedometer.a;

public class j {
    final String date;
    final int steps, kcal;
    final float km;

    public j(String date, int steps, int kcal, float km) {
        this.date = date;
        this.steps = steps;
        this.kcal = kcal;
        this.km = km;
    }

    public String a() { return date; }

    public int b() { return steps; }

    public int c() { return kcal; }

    public float d() { return km; }
}
