package com.sdk.config;

/**
 * @describe 静态变量设置。
 */

final public class Config {
    /**
     * 控制台调试信息的标志，默认是:关闭
     */
    public static final Boolean debugEnabled = false;

    /**
     * 日志文件导出的标志,默认是:关闭。
     * 文件会导出在SD卡根目录TangLOGs/{date}.txt,
     */
    public static final Boolean logFileEnabled = false;

}
