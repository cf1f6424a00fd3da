package com.torvavio.ble;

import java.util.Date;

/**
 * SDK的核心Class, 提供连接设备，扫描设备和同步数据功能
 */
public interface BleClient {
    /**
     * Constant reported by the SDK; it is not read from the device.
     */
    String SDK_VERSION = "3.3";
    /**
     * 完成代码:操作完成且无错误
     */
    int ERROR_NONE = 0;
    /**
     * 完成代码:操作超时
     */
    int ERROR_TIMEOUT = 1;
    /**
     * 完成代码:已废弃
     *
     * @see #ERROR_UNSUPPORTED
     */
    @Deprecated
    int ERROR_LEGACY = 2;
    /**
     * 完成代码:连接断开
     */
    int ERROR_DISCONNECTED = 3;
    /**
     * 完成代码:设备忙
     */
    int ERROR_BUSY = 4;
    /**
     * 完成代码:未知错误
     */
    int ERROR_FAILED = 5;
    /**
     * 完成代码:操作未实现
     */
    int ERROR_UNSUPPORTED = 6;
    /**
     * 完成代码:传入参数不合法
     */
    int ERROR_INVALID_ARG = 7;
    /**
     * 完成代码:该API调用需要的资源未准备就绪
     */
    int ERROR_NOT_READY = 8;
    /**
     * 完成代码:操作被取消
     */
    int ERROR_CANCELLED = 9;
    /**
     * 使用公斤作为体重单位
     */
    int UNIT_KG = 0;
    /**
     * 使用磅作为体重单位
     */
    int UNIT_LB = 1;
    /**
     * 女性
     */
    int GENDER_FEMALE = 0;
    /**
     * 男性
     */
    int GENDER_MALE = 1;

    /**
     * Values for setMode. They overlap QNBleDevice.MODE_CLASSIC and MODE_BLE (0 and 1) but are a
     * separate set, so do not mix them.
     */
    int MODE_IDLE = 0;
    int MODE_ACTIVE = 1;

    int MODE_STORE = 2;


    /**
     * 初始化SDK环境
     * @param callback 结果回调
     * @return true表示启动初始化成功，结果请看回调callback， false表示不可用
     */
    boolean initialize(CompletionCallback callback);

    /**
     * 用应用ID注册SDK
     */
    void initialize(String appId, boolean debug, CompletionCallback callback);

    /**
     * 是否正在扫描
     */
    boolean isScanning();

    /**
     * 断开设备
     * @param macAddress 设备Mac地址
     */
    void disconnectDevice(String macAddress);

    /**
     * 设置日志级别
     *
     * @param level
     */
    void setLogLevel(int level);
    /**
     * 工作模式
     * @param mode
     */
    void setMode(int mode);

    /**
     * 资源释放
     */
    void release();

    /**
     * 检测BLE是否准备就绪
     * @return true表示可用， false表示不可用
     */
    boolean isReady();

    /**
     * The no-op client always returns 0.
     */
    int getState();

    /**
     * 数据单位转换， 根据第一个参数将传入重量转成该单位重量
     * @param unit 单位
     * @param weightInKg 单位为KG的体重
     * @return 按照指定单位的体重值
     */
    float convertWeight(int unit, float weightInKg);


    /**
     * 扫描设备
     * @param protocolPrefix 扫描的协议前缀
     * @param modelNumber 扫描的型号
     * @param callback 扫描设备结果回调
     */
    void scanDevices(String protocolPrefix, String modelNumber, ScanCallback2 callback);

    /**
     * 设置当前单位
     * @param unit 单位:{@link #UNIT_KG} {@link #UNIT_LB}
     */
    void setUnit(int unit);

    /**
     * 请求测量
     * @param device
     * @param userId
     * @param gender
     * @param height
     * @param birthday
     * @param callback
     */
    void startMeasurement(QNBleDevice device, String userId, int gender, int height, Date birthday, DeviceCallback callback);

    /**
     * 请求测量
     *
     * @param userId   用户标识
     * @param gender   性别
     * @param height   身高
     * @param birthday 生日
     * @param callback 操作结果返回
     */
    @Deprecated
    void requestUserMeasurement(String userId, int gender, int height, Date birthday, DeviceCallback callback);

    /**
     * 同步历史数据
     *
     * @param macAddress 设备Mac地址
     * @param userId   用户标识
     * @param gender   性别
     * @param height   身高
     * @param birthday 生日
     * @param callback 操作结果返回
     */
    void syncMeasurements(String macAddress, String userId, int gender, int height, Date birthday, DeviceCallback callback);

    void clearUser(String userId);

    /**
     * 删除属于此用户的所有注册信息
     *
     * @param userId 用户标识
     */
    void deleteUser(String userId);

    /**
     * 停止扫描设备
     */
    void stopScan();
    /**
     * 连接设备
     * @param macAddress 设备Mac地址
     * @param autoReconnect 是否自动重连
     * @param callback 连接结果回调
     */
    void connectDevice(String macAddress, boolean autoReconnect, CompletionCallback callback);

}
