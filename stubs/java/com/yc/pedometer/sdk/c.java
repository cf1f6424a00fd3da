// Stand-in for the YC pedometer watch SDK (com.yc.pedometer, vendor SDK, not served): data processing: stores what the watch sends in the SDK's tables (o) and tells the listeners.
package com.yc.pedometer.sdk;

import android.content.Context;

import com.yc.pedometer.a.h;

public class c {
    private static c instance;
    private final Context context;
    private n stepListener;
    private k sleepListener;
    private i rateListener;

    private c(Context context) {
        this.context = context;
    }

    public static synchronized c a(Context context) {
        if (instance == null) instance = new c(context);
        return instance;
    }

    public void a(n listener) {
        stepListener = listener;
    }

    public void a(k listener) {
        sleepListener = listener;
    }

    public void a(i listener) {
        rateListener = listener;
    }

    /** Steps of a day arrive from the watch. */
    public void steps(com.yc.pedometer.a.k info) {
        o.a(context).saveSteps(info);
        if (stepListener != null) stepListener.onStepChange(info);
    }

    /** A day's sleep arrives from the watch. */
    public void sleep(String day, h info) {
        o.a(context).saveSleep(day, info);
        if (sleepListener != null) sleepListener.onSleepChange();
    }

    /** A heart rate arrives from the watch. */
    public void rate(String day, com.yc.pedometer.a.d info, int type) {
        o.a(context).saveRate(day, info);
        if (rateListener != null) rateListener.onRateChange(info.f(), type);
    }
}
