/*
 * Error kinds carried by MonitorException, whose message is the label toString returns. Each
 * TYPE_MEASURE_ERROR_n matches device error code n as parseByte maps it, and 0 covers any unlisted
 * code.
 */
package com.renrifen.sdk.core.device;

public enum ErrorType {
    //0
    TYPE_NO_AVAILABLE_BT("当前手机蓝牙不可用"),
    //1
    TYPE_BT_ENABLED_FAILED("蓝牙开启失败"),
    //2
    TYPE_NO_STATUS_LISTENER("没有设置连接状态监听"),
    //3
    TYPE_MEASURE_ERROR_0("未知错误"),
    //4
    TYPE_MEASURE_ERROR_2("袖带佩戴不正确或漏气"),
    //5
    TYPE_MEASURE_ERROR_4("测量过程中手臂或者身体晃动说话"),
    //6
    TYPE_MEASURE_ERROR_5("袖带佩戴不正确或漏气"),
    //7
    TYPE_MEASURE_ERROR_6("袖带佩戴不正确"),
    //8
    TYPE_MEASURE_ERROR_7("电池电量不足"),
    //9
    TYPE_CONNECT_DISRUPTED("血压计已断开"),
    //10
    TYPE_NOT_CONNECTED("血压计尚未连接");


    private String label;

    private ErrorType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
