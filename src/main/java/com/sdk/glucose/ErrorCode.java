/*
 * Failure reasons reported by the reader, each with a numeric code. The codes step by 10 from 0
 * (NOT_INIT) to 160 (IS_CLOSING), and UNEXPECTED_EXCEPTION sits apart at 1000.
 */
package com.sdk.glucose;

public enum ErrorCode {
    /**
     * 未初始化SDK
     */
    NOT_INIT(0),

    /**
     * 蓝牙未打开
     */
    BLUE_TOOTH_NOT_OPEN(10),

    /**
     * 糖+与血糖仪连接失败
     */

    DIEBETES_CONNECT_GLUMETER_PLUS_FAILED(20),

    /**
     * 不支持蓝牙4.0的手机
     */
    SERVICE_NOT_SUPPORT_BLUETOOTH(30),

    /**
     * 读取数据异常
     */
    READ_ERROR(40),

    /**
     * 扫描中止
     */
    SCAN_INTERUPTTED(50),

    /**
     * 未找到血糖仪
     */
    GLUMETER_NOT_FOUNT(60),

    /**
     * 糖+与血糖仪通讯失败
     */
    DIEBETES_PLUS_GLUMETER_CONNECT_FAILED(70),

    /**
     * 获取糖+设备硬件信息异常
     */
    READ_ATTR_EXCEPTION(80),

    /**
     * 扫描已经开始(已经初始化过)
     */
    SCANNING_ALREADY_STARTED(90),

    /**
     * 读取数据太长
     */
    READ_DATA_TOO_LONG(100),

    /**
     * 正在读取中,请勿重复点击
     */
    IS_ALREADY_READING(110),

    /**
     * 读取过程中蓝牙设备被断开
     */
    BLUE_TOOTH_DISCONNECTED(120),

    /**
     * 不支持的血糖仪型号,目前只支持拜耳和罗氏型号
     */
    NOT_SUPPORTED_GLUMETER(130),
    /**
     * 读取过程被中止
     */
    READING_INTERUPTTED(140),

    /**
     * 未找到糖+设备
     */
    DIEBETES_PLUS_NOT_FOUND(150),


    /**
     * 正在关闭
     */
    IS_CLOSING(160),

    /**
     * 未知异常
     */
    UNEXPECTED_EXCEPTION(1000);

    private int code;

    ErrorCode(int code) {
        this.code = code;
    }

    /**
     * Package-private, so only classes in com.sdk.glucose can read the number. The constructor
     * fixes the value for each constant.
     */
    final int getCode() {
        return code;
    }
}
