/*
 * Builds every endpoint as BASE_URL plus a fixed path. The static block calls setBaseUrl once when
 * the class loads, using the system property or the default. Any later setBaseUrl call rebuilds
 * all the URLs together.
 */
package cn.jalvovio.core.lib.net;

/**
 * 功能：接口地址。BASE_URL 是设置项：系统属性 miao.base.url，或 setBaseUrl；其余地址由它生成。
 */
public class ApiUrls {
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8089/miao/";

    /**
     * This field is public and mutable. Assigning it directly leaves every other URL on the old
     * base; only setBaseUrl keeps them in step.
     */
    public static String BASE_URL;

    public static String REGISTER_URL;
    public static String DEVICE_TYPE_URL;
    public static String DEVICE_LIST_URL;
    public static String DEVICE_SEARCH_URL;
    public static String DEVICE_INFO_URL;
    public static String USER_DEVICE_LIST_URL;
    public static String CHECK_BIND_URL;
    public static String BIND_URL;
    public static String UNBIND_URL;
    public static String UNBIND_ALL_URL;

    public static String QUERY_BLOOD_GLUCOSE_URL;
    public static String QUERY_BLOOD_PRESSURE_URL;
    public static String QUERY_TEMPERATURE_URL;
    public static String QUERY_SLIMMING_URL;
    public static String QUERY_SPORT_URL;
    public static String QUERY_SLEEP_URL;
    public static String QUERY_HEART_URL;
    public static String QUERY_SPO2_URL;
    public static String QUERY_ALL_URL;

    public static String SEND_BLOOD_GLUCOSE_URL;
    public static String SEND_BLOOD_PRESSURE_URL;
    public static String SEND_TEMPERATURE_URL;
    public static String SEND_SLIMMING_URL;
    public static String SEND_SPORT_URL;
    public static String SEND_SLEEP_URL;
    public static String SEND_HEART_URL;
    public static String SEND_SPO2_URL;

    public static String DEVICE_DETAIL_URL;

    static {
        // System.getProperty returns the default when miao.base.url is unset, so every URL is
        // non-null once the class has loaded.
        setBaseUrl(System.getProperty("miao.base.url", DEFAULT_BASE_URL));
    }

    /**
     * A null base throws NullPointerException. A base without a trailing slash gets one: base x
     * gives BASE_URL x/ and REGISTER_URL x/user/register. A base that already ends in / is kept as
     * is. URL strings already copied elsewhere, for example into a NetParameter, keep the old
     * base.
     */
    public static void setBaseUrl(String baseUrl) {
        BASE_URL = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        REGISTER_URL = BASE_URL + "user/register";
        DEVICE_TYPE_URL = BASE_URL + "device/types";
        DEVICE_LIST_URL = BASE_URL + "device/list";
        DEVICE_SEARCH_URL = BASE_URL + "device/search";
        // fetchDeviceDetail uses this device/detail path. DEVICE_DETAIL_URL, set at the end,
        // points to the separate h5/device path.
        DEVICE_INFO_URL = BASE_URL + "device/detail";
        USER_DEVICE_LIST_URL = BASE_URL + "user/devices";
        CHECK_BIND_URL = BASE_URL + "device/check";
        BIND_URL = BASE_URL + "device/bind";
        UNBIND_URL = BASE_URL + "device/unbind";
        UNBIND_ALL_URL = BASE_URL + "device/unbindAll";

        QUERY_BLOOD_GLUCOSE_URL = BASE_URL + "data/glucose";
        QUERY_BLOOD_PRESSURE_URL = BASE_URL + "data/pressure";
        QUERY_TEMPERATURE_URL = BASE_URL + "data/temperature";
        QUERY_SLIMMING_URL = BASE_URL + "data/slimming";
        QUERY_SPORT_URL = BASE_URL + "data/sport";
        QUERY_SLEEP_URL = BASE_URL + "data/sleep";
        QUERY_HEART_URL = BASE_URL + "data/heart";
        QUERY_SPO2_URL = BASE_URL + "data/spo2";
        QUERY_ALL_URL = BASE_URL + "data/all";

        SEND_BLOOD_GLUCOSE_URL = BASE_URL + "upload/glucose";
        SEND_BLOOD_PRESSURE_URL = BASE_URL + "upload/pressure";
        SEND_TEMPERATURE_URL = BASE_URL + "upload/temperature";
        SEND_SLIMMING_URL = BASE_URL + "upload/slimming";
        SEND_SPORT_URL = BASE_URL + "upload/sport";
        SEND_SLEEP_URL = BASE_URL + "upload/sleep";
        SEND_HEART_URL = BASE_URL + "upload/heart";
        SEND_SPO2_URL = BASE_URL + "upload/spo2";

        DEVICE_DETAIL_URL = BASE_URL + "h5/device";
    }
}
