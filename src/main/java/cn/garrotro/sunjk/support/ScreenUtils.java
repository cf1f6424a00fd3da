/*
 * Reads the display width and height in pixels from the display metrics of the context's
 * resources, fresh on each call.
 */
package cn.garrotro.sunjk.support;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
