package cn.garrotro.sunjk.support;

/**
 * 应用常量配置
 */
public class AppConfig2 {
    public static final String TAG = "SunjkForAndroid";

    public static final String EMPTY = "";

    /**
     * These are compile-time constants, so callers inline them and must be recompiled when they
     * change.
     */
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_SECRET = "YOUR_APP_SECRET";
}
