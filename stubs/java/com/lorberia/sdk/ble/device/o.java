// Stand-in for the MIO watch SDK (com.lorberia.sdk.ble.device, obfuscated vendor code, not served): record types the watch answers with. Only the fields the app reads are kept.
package com.lorberia.sdk.ble.device;

public class o {
    /** Today's activity: a steps, b distance (m), c active kcal, d resting kcal (both x1000). */
    public static class c {
        public int a;
        public int b;
        public int c;
        public int d;

        public c(int steps, int dist, int activeCal, int restCal) {
            a = steps;
            b = dist;
            c = activeCal;
            d = restCal;
        }
    }

    /** One workout/Alpha2 record's summary. */
    public static class x {
        public int j;
        public int m;
    }

    /** Alpha2 record: a.j = average heart rate. */
    public static class g {
        public x a;
    }

    /** Workout record: a.m = average heart rate. */
    public static class ak {
        public x a;
    }

    /** One day's stored activity: a steps, b distance, c kcal, f active minutes, d date, e note. */
    public static class a_2 {
        public int a;
        public int b;
        public int c;
        public int f;
        public String d;
        public String e;
    }

    public static class v { }
    public static class k { }
    public static class j { }
    public static class ab { }
    public static class p { }
    public static class ae { }
    public static class l { }
    public static class s { }
    public static class r { }
    public static class w { }
    public static class e { }
    public static class y { }
    public static class h { }
    public static class ah { }
    public static class af { }
}
