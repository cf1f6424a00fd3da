/*
 * Holds one body metric: its type code, the name MeasurementData gives that code, and either a
 * value rounded by NumberUtils or a ready-made display string.
 */
package com.torvavio.ble;

import com.torvavio.ble.utils.NumberUtils;

/**
 * 身体测量指标单元
 */
public class BodyMeasurement {

    /**
     * 测量指标类型
     */
    public int type ;
    /**
     * 类型描述
     */
    public String typeName;
    public float weight;
    /**
     * 显示用的描述
     */
    public String displayValue;

    public BodyMeasurement(int type, double value) {
        this(type, (float)value);
    }

    public BodyMeasurement(int type, float weight) {
        this.type = type;
        this.typeName = MeasurementData.getTypeName(type);
        try{
            // Type 2 goes through formatRawValue and every other type through formatValue; if
            // either throws NumberFormatException, weight stays 0.
            if(type == 2){
                this.weight = NumberUtils.formatRawValue(weight);
            }else {
                this.weight = NumberUtils.formatValue(weight);
            }
        }catch (NumberFormatException numberFormat){
            this.weight = 0;
        }
    }

    /**
     * Leaves weight at 0.
     */
    public BodyMeasurement(int type, String displayValue) {
        this.type = type;
        this.typeName = MeasurementData.getTypeName(type);
        this.displayValue = displayValue;
    }

}
