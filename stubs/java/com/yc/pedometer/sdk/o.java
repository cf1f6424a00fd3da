// Stand-in for the YC pedometer watch SDK (com.yc.pedometer, vendor SDK, not served): the SDK's tables of steps, sleep and heart rate per day (yyyyMMdd), kept in memory.
package com.yc.pedometer.sdk;

import android.content.Context;

import com.yc.pedometer.a.d;
import com.yc.pedometer.a.h;

import java.util.HashMap;
import java.util.Map;

public class o {
    private static o instance;
    private final Map<String, com.yc.pedometer.a.j> steps = new HashMap<String, com.yc.pedometer.a.j>();
    private final Map<String, h> sleep = new HashMap<String, h>();
    private final Map<String, d> rate = new HashMap<String, d>();

    public static synchronized o a(Context context) {
        if (instance == null) instance = new o();
        return instance;
    }

    void saveSteps(com.yc.pedometer.a.j info) {
        steps.put(info.a(), info);
    }

    void saveSleep(String day, h info) {
        sleep.put(day, info);
    }

    void saveRate(String day, d info) {
        rate.put(day, info);
    }

    /** New day: today's tables start empty. */
    public void a() {
        String today = com.yc.pedometer.c.a_2.a(0);
        steps.remove(today);
    }

    public void b() {
        rate.remove(com.yc.pedometer.c.a_2.a(0));
    }

    public void d() {
        sleep.remove(com.yc.pedometer.c.a_2.a(0));
    }

    public void e() {
    }

    /** Closes the given day's records. */
    public void a(String day) {
    }

    public com.yc.pedometer.a.j f(String day) {
        return steps.get(day);
    }

    public h g(String day) {
        return sleep.get(day);
    }

    public d k(String day) {
        return rate.get(day);
    }
}
