package cn.garrotro.sunjk.support;

/**
 * 应用常量配置
 */
public class AppConfig2 {
    public static final String TAG = "SunjkForAndroid";

    public static final String EMPTY = "";

    /**
     * The health SDK's app pair comes from the settings miao.app.id and miao.app.secret; the defaults are placeholders.
     */
    public static final String APP_KEY = System.getProperty("miao.app.id", "YOUR_APP_KEY");
    public static final String APP_SECRET = System.getProperty("miao.app.secret", "YOUR_APP_SECRET");
}
