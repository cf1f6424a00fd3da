/*
 * Read-only function entry: an id matching a DataTypeEnum code, such as 3 for DATA_BLOOD_PRESSURE,
 * and its name.
 */
package cn.jalvovio.lib.model;

/**
 * 功能：设备功能（functional_id 与 DataTypeEnum 编号一致）
 */
public class FunctionInfoBean {
    private int functional_id;
    private String functional_name;

    public int getFunctional_id() {
        return functional_id;
    }

    public String getFunctional_name() {
        return functional_name;
    }
}
