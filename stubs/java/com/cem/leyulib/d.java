// Stand-in for the CEM LeYu thermometer library (com.cem.leyulib, vendor SDK, not served): data listener.
package com.cem.leyulib;

public interface d {
    void onData(Object record);
}
