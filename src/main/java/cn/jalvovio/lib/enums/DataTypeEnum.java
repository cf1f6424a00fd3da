/*
 * Maps each measurement kind to a fixed int code and back again.
 */
package cn.jalvovio.lib.enums;

/**
 * 功能：数据类型，编号与蓝牙 deviceType 及服务端 functional_id 一致
 */
public enum DataTypeEnum {
    DATA_ALL(0),
    DATA_SPORT(1),
    DATA_SLEEP(2),
    DATA_BLOOD_PRESSURE(3),
    DATA_BLOOD_GLUCOSE(4),
    DATA_TEMPERATURE(5),
    DATA_SLIMMING(7),
    DATA_HEART(8),
    DATA_SPO2(9),
    SEND_DATA_SPO2(10);

    private final int type;

    DataTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * 按编号取类型，未知编号返回 null
     */
    public static DataTypeEnum getDataTypeEnumType(int type) {
        // A linear search over all constants: 7 gives DATA_SLIMMING, and 6 gives null because no
        // constant uses it.
        for (DataTypeEnum e : values()) {
            if (e.type == type) {
                return e;
            }
        }
        return null;
    }
}
