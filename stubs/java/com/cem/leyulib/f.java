// Stand-in for the CEM LeYu thermometer library (com.cem.leyulib, vendor SDK, not served): a real-time reading, d in degrees Celsius.
package com.cem.leyulib;

public class f {
    public double d;
}
