/*
 * Lists the stages a glucose meter read goes through, from INITIAL_STATUS to DONE. GattCallback
 * moves the reader between these stages as single-byte status replies arrive.
 */
package com.sdk.glucose;

public enum ConnectionState {

    /**
     * 初始状态
     */
    INITIAL_STATUS,


    /**
     * 未检测到血糖仪
     */
    GlUCOSE_METER_NOT_CONNECTED,


    /**
     * 轮询糖+设备
     */
    POLLING_DIEBETES_DEVICE,

    /**
     * 通讯中
     */
    COMMUNICATING,


    /**
     * 通讯失败
     */
    COMMUNICATE_FAILED,


    /**
     * 完成通讯
     */
    FINISH_COMMUNICATION,


    /**
     * 正在读取数据
     */
    READING_DATA,

    /**
     * 获取糖+的sn号
     */
    READING_SN,

    /**
     * 已经读完所有数据
     */
    READING_FINISHED,

    /**
     * 完成读取
     */
    DONE
}
