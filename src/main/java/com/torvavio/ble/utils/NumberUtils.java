package com.torvavio.ble.utils;

import java.math.BigDecimal;

public class NumberUtils {

    /** Weight as the scale sends it: two decimals, half up. */
    public static float formatRawValue(float value) {
        return new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /** Other indexes: one decimal, half up. */
    public static float formatValue(float value) {
        return new BigDecimal(Float.toString(value)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
