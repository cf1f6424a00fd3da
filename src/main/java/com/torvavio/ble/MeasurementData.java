/*
 * Collects the body measurements of one reading and maps index type codes to short names.
 */
package com.torvavio.ble;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次测量的结果, 由多个身体测量指标单元组成
 */
public class MeasurementData {

    private final List<BodyMeasurement> bodyMeasurements = new ArrayList<BodyMeasurement>();

    public MeasurementData() {
    }

    public MeasurementData(List<BodyMeasurement> measurements) {
        // Copies the entries, so later changes to the given list don't reach this one.
        bodyMeasurements.addAll(measurements);
    }

    public void add(BodyMeasurement measurement) {
        bodyMeasurements.add(measurement);
    }

    public List<BodyMeasurement> getBodyMeasurements() {
        // The live list: changes made through it change this object.
        return bodyMeasurements;
    }

    /**
     * 指标类型的描述, 未知类型为空串
     */
    public static String getTypeName(int type) {
        switch (type) {
            case 2: return "weight";
            case 3: return "bmi";
            case 4: return "bodyfat";
            case 7: return "water";
            case 9: return "muscle";
            case 10: return "bone";
            case 12: return "bmr";
            case 13: return "bodyshape";
            // Codes not listed, e.g. 5, give an empty string.
            default: return "";
        }
    }
}
