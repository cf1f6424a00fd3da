// Stand-in for the YC pedometer watch SDK (com.yc.pedometer, vendor SDK, not served): global constants (preferences name, broadcast actions).
package com.yc.pedometer.c;

public class d {
    public static final String a = "GlobalVariable";
    public static final String ab = "com.yc.pedometer.SCREEN_ON";
    public static final String ac = "com.yc.pedometer.SCREEN_OFF";
}
