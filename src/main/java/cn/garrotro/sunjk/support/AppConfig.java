package cn.garrotro.sunjk.support;

public class AppConfig {

    private static final boolean DEBUG = false;

    public static final String BASE_URL = DEBUG ? AppConfig.TEST_BASE_URL : AppConfig.BASE_URL_BACKUP;
    private static final String TEST_BASE_URL = "https://test.health.example:9443/health/"; // 测试环境

    private static final String BASE_URL_BACKUP = "https://health.example:9443/health/"; //生产环境

    public static final String API_URL = DEBUG ? AppConfig.TEST_API_URL : AppConfig.API_URL_BACKUP;
    private static final String TEST_API_URL = "https://test.health.example/health-api";    // # 测试环境

    private static final String API_URL_BACKUP = "https://health.example/health-api"; // 生产环境

}
