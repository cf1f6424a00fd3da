package cn.garrotro.sunjk.support;

/**
 * 应用常量配置
 */
public class AppConfig {
    public static final String TAG = "SunjkForAndroid";

    public static final String EMPTY = "";

    /**
     * The health SDK's app pair comes from the settings miao.app.id and miao.app.secret; the defaults are placeholders.
     */
    public static final String APP_KEY = System.getProperty("miao.app.id", "YOUR_APP_KEY");
    public static final String APP_SECRET = System.getProperty("miao.app.secret", "YOUR_APP_SECRET");

    private static final boolean DEBUG = false;

    public static final String BASE_URL = DEBUG ? AppConfig.TEST_BASE_URL : AppConfig.BASE_URL_BACKUP;
    private static final String TEST_BASE_URL = "https://test.health.example:9443/health/"; // 测试环境

    private static final String BASE_URL_BACKUP = "https://health.example:9443/health/"; //生产环境

    public static final String API_URL = DEBUG ? AppConfig.TEST_API_URL : AppConfig.API_URL_BACKUP;
    private static final String TEST_API_URL = "https://test.health.example/health-api";    // # 测试环境

    private static final String API_URL_BACKUP = "https://health.example/health-api"; // 生产环境

}
