// Stand-in for the CEM LeYu thermometer library (com.cem.leyulib, vendor SDK, not served): a stored (data-log) reading, d in degrees Celsius.
package com.cem.leyulib;

public class e {
    public double d;
}
